/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

import eBeacon.Profile;

/** Another agent became known (ARRIVED) or went (DEPARTED). */
public class AcquaintanceChangedEvent {
  public static final int ARRIVED = 0;
  public static final int DEPARTED = 1;

  private final int type;
  private final Profile profile;

  AcquaintanceChangedEvent(int type, Profile profile) {
    this.type = type;
    this.profile = profile;
  }

  public int getType() {
    return type;
  }

  public Profile getProfile() {
    return profile;
  }
}
