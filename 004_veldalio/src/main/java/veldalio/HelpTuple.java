package veldalio;

import eLights.EField;
import eLights.ETuple;

/**
 *
 * ETuple holding a HelpInfo instance.  Gets written by GenericDeviceAgents
 * in order to send help text to remote VeldaLio platforms for the user to
 * read whenever needed.
 *
 */

public class HelpTuple extends ETuple {

  public HelpTuple(HelpInfo info) {
    super();
    // VeldaLioAgent reads this tuple back by the field name "HelpTuple".
    addField(new EField("HelpTuple", info));
  }
}
