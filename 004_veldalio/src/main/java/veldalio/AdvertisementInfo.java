package veldalio;

import java.io.Serializable;
import java.util.Hashtable;

/**
 *
 * Advertisement data of a device - the ID, meta-data,
 * and the layout information of all the provided functions.
 * This is a serializable "dumb"-data class.
 *
 */

public class AdvertisementInfo implements Serializable {

  private String deviceName;
  private String deviceID;
  private String deviceIcon;
  
  /**
   * Maps each function name to its ComponentAdvertisement. The table is kept as passed in, and
   * getAllFunctionInfo returns that same table.
   */
  private Hashtable functionToComponent;
  
  public AdvertisementInfo(String deviceName,
                           String deviceID,
                           String deviceIcon,
                           Hashtable functionToComponent) {
  
    this.deviceName = deviceName;
    this.deviceID = deviceID;
    this.deviceIcon = deviceIcon;
    this.functionToComponent = functionToComponent;
  }
  
  public String getDeviceID() {
    return deviceID;
  }
  
  public String getDeviceName() {
    return deviceName;
  }
  
  public String getDeviceIcon() {
    return deviceIcon;
  }
  
  public Hashtable getAllFunctionInfo() {
    return functionToComponent;
  }
  
  public ComponentAdvertisement getFunctionComponent(String functionName) {
    // Returns null for a function name that has no entry.
    return (ComponentAdvertisement)functionToComponent.get(functionName);
  }
}
