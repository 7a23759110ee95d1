/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

/** Accepts any value. */
public class DefaultConstraintFunction implements ConstraintFunction {
  public boolean accepts(Object value) {
    return true;
  }
}
