/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

/** Accepts values equal to the one given. */
public class EquivalencyConstraintFunction implements ConstraintFunction {
  private final Object expected;

  public EquivalencyConstraintFunction(Object expected) {
    this.expected = expected;
  }

  public boolean accepts(Object value) {
    return expected == null ? value == null : expected.equals(value);
  }
}
