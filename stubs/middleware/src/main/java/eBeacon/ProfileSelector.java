/* Stand-in for the eBeacon discovery middleware (see README): only the members this project calls. */
package eBeacon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Selects the agents whose profile satisfies every constraint. */
public class ProfileSelector implements Serializable {
  private final List<ProfileConstraint> constraints = new ArrayList<>();

  public void addConstraint(ProfileConstraint constraint) {
    constraints.add(constraint);
  }

  public boolean selects(Profile profile) {
    for (ProfileConstraint c : constraints)
      if (!c.holdsFor(profile))
        return false;
    return true;
  }
}
