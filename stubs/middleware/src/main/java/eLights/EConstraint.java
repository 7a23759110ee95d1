/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

import java.io.Serializable;

/** Holds for a value of the given type that the function accepts. */
public class EConstraint implements Serializable {
  private final String fieldName;
  private final Class type;
  private final ConstraintFunction function;

  public EConstraint(String fieldName, Class type, ConstraintFunction function) {
    this.fieldName = fieldName;
    this.type = type;
    this.function = function;
  }

  public String getFieldName() {
    return fieldName;
  }

  /** Whether a field holding this value satisfies the constraint. */
  public boolean holdsFor(EField field) {
    return field != null && type.isInstance(field.getValue()) && function.accepts(field.getValue());
  }
}
