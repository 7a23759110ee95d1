package veldalio;

import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 *
 * Contains information on how to perform an interaction with a
 * device.  This is a serializable "dumb"-data class.
 *
 */

public class ActionInfo implements Serializable {

  // Specifies what type of input is given
  public static final int VALUE_TYPE = 1;
  /**
   * Only one of newVal and newToggle is meaningful for an instance; type says which one, and each
   * getter refuses the other kind.
   */
  public static final int TOGGLE_TYPE = 2;
  
  private int type;
  
  private String functionName;
  private int newVal;
  private boolean newToggle;
  
  /**
   * Creates an ActionInfo instance with int information
   */
  public ActionInfo(String funcName, int value) {
    functionName = funcName;
    newVal = value;
    type = VALUE_TYPE;
  }
  
  /**
   * Creates an ActionInfo instance with boolean information
   */
  public ActionInfo(String funcName, boolean toggle) {
    functionName = funcName;
    newToggle = toggle;
    type = TOGGLE_TYPE;
  }
  
  /**
   * Returns what kind of information the action holds
   * @return the type of information - should be compared
   * with the type expected.
   */
  public int getType() {
    return type;
  }

  /**
   * Returns the functionName of a sent ActionInfo
   * @return the functionName
   */
  public String getFunctionName() {
    return functionName;
  }

  /**
   * Returns the value to receivers that expect an int
   * @return the int value supplied in this ActionInfo
   */
  public int getIntValue() {
    // Reading the wrong kind throws, rather than quietly returning the unset default of 0 or
    // false.
    if(type != VALUE_TYPE) {
      throw new InvalidParameterException("Tried to read int value from boolean action");
    }
    return newVal;
  }
  
  /**
   * Returns the value to receivers that expect a boolean
   * @return the boolean value supplied in this ActionInfo
   */
  public boolean getBooleanValue() {
    if(type != TOGGLE_TYPE) {
      throw new InvalidParameterException("Tried to read boolean value from int action");
    }
    return newToggle;
  }

}
