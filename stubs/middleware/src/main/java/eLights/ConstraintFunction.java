/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

import java.io.Serializable;

/** Decides whether a field's value is accepted by a constraint. */
public interface ConstraintFunction extends Serializable {
  boolean accepts(Object value);
}
