/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Matches a tuple when every constraint holds for the tuple's field of that name. */
public class ETemplate implements Serializable {
  private final List<EConstraint> constraints = new ArrayList<>();

  public void addConstraint(EConstraint constraint) {
    constraints.add(constraint);
  }

  public boolean matches(ETuple tuple) {
    for (EConstraint c : constraints)
      if (!c.holdsFor(tuple.getField(c.getFieldName())))
        return false;
    return true;
  }
}
