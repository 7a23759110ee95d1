package veldalio;

import eLights.EField;
import eLights.ETuple;

/**
 *
 * ETuple holding an AdvertisementInfo instance.  Written
 * by GenericDeviceAgents into the eLights space
 * for remote clients to pick up and display.
 *
 */

public class AdvertisementTuple extends ETuple {

  public AdvertisementTuple(AdvertisementInfo info) {
    super();
    // VeldaLioAgent reads this tuple back by the field name "AdvertisementTuple".
    addField(new EField("AdvertisementTuple", info));
  }
}
