/* Stand-in for the eBeacon discovery middleware (see README): only the members this project calls. */
package eBeacon;

import eLights.ConstraintFunction;
import eLights.EConstraint;
import eLights.EField;

/** As eLights.EConstraint, over a profile's properties. */
public class ProfileConstraint extends EConstraint {
  public ProfileConstraint(String property, Class type, ConstraintFunction function) {
    super(property, type, function);
  }

  boolean holdsFor(Profile profile) {
    return holdsFor((EField) profile.getProperty(getFieldName()));
  }
}
