package veldalio;

/**
 *
 * Interface specifying what is needed to define a device.  An implementing class
 * is responsible for holding the GenericDeviceAgent instance, in order to accept Action tuples
 * and send advertisement tuples.  It is also responsible for component state and advertisement
 * classes.
 *
 */

public interface DeviceDefinition {

  /**
   * Returns the name of the device.  Likely model or manufacturer.
   */
  public String getName();

  /**
   * Returns the ID of the device.  Device data tuple are
   * organized by ID, so collision would cause data tuples to show up
   * from different devices.
   */
  public String getID();
  
  /**
   * Returns the icon of the device.  To be displayed in a GUI.
   */
  public String getIcon();
  
  /**
   * Allow the device to hold the agent.
   */
  public void setAgent(GenericDeviceAgent agent);
  
  /**
   * Define how the device responds to button presses.
   */
  public void reactToButton(String functionName, boolean newToggle);
  
  /**
   * Define how the device responds to slider changes.
   */
  public void reactToSlider(String functionName, int value);
  
  /**
   * Returns a list of all the functions that the
   * device provides, organized as strings.
   */
  public String[] getFunctions();
  
  /**
   * Returns the help string that is associated with the given
   * function name.
   */
  public String getHelpText(String functionName);
  
  /**
   * Returns the advertisement corresponding to the given function name.
   */
  public ComponentAdvertisement getAdvertisement(String functionName);

  /**
   * Returns, for the function requested, the associated ComponentState.
   */
  public ComponentState getState(String functionName);
  
  /**
   * Destroys resources held by the device and disables its server.
   * Should stop communication with the agent.
   */
  public void shutDown();
}
