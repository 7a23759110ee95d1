package veldalio;

import eLights.EField;
import eLights.ETuple;

/**
 *
 * An ETuple instance containing an ActionInfo.  To be
 * written into the eLights space and read by (possibly several)
 * GenericDeviceAgents.
 *
 */

public class ActionTuple extends ETuple {

  public ActionTuple(ActionInfo info) {
    super();
    // GenericDeviceAgent matches and reads this tuple by the field name "ActionTuple".
    addField(new EField("ActionTuple", info));
  }

}
