package veldalio;

import java.io.Serializable;
import java.util.Hashtable;

/**
 *
 * Associates a function name with the help string that should be displayed
 * when the device is queried "what is this function?"
 * This is a serializable "dumb"-data class.
 *
 */

public class HelpInfo implements Serializable {
  
  private String deviceID;
  private Hashtable functionToHelp;
  
  public HelpInfo(String deviceID, Hashtable help) {
    this.deviceID = deviceID;
    this.functionToHelp = help;
  }
  
  public String getDeviceID() {
    return deviceID;
  }
  
  public Hashtable getAllHelpInfo() {
    return functionToHelp;
  }

  /**
   * Returns null for a function with no help entry. deviceID ties this help to the matching
   * advertisement.
   */
  public String getFunctionHelp(String functionName) {
    return (String)functionToHelp.get(functionName);
  }
}
