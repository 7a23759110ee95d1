/*
 * Maps each function name of one device to its current ComponentState; GenericDeviceAgent changes
 * entries in place, then writes the tuple back.
 */
package veldalio;

import java.io.Serializable;
import java.util.Hashtable;

public class StateInfo implements Serializable {
  private String deviceID;
  private Hashtable functionToState;
  
  public StateInfo(String deviceID, Hashtable functionToState) {
    this.deviceID = deviceID;
    this.functionToState = functionToState;
  }
  
  public String getDeviceID() {
    return deviceID;
  }
  
  public Hashtable getFunctionToState() {
    return functionToState;
  }
}
