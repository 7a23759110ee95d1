/*
 * Describes a five-function device that GenericDeviceAgent serves. Its ID comes from the
 * testdevice.id system property, or T when that is unset. Each button or slider action is printed
 * to standard output, which tests running it in a child JVM read, and is answered through the
 * agent passed to setAgent. The agent is kept in a static volatile field so a test thread can wait
 * for it.
 */
package veldalio;

import java.awt.image.BufferedImage;

/** A device for the tests: prints each action it gets and shows it in its state. */
public class TestDevice implements DeviceDefinition {
  static volatile GenericDeviceAgent agent;

  public String getName() { return "Test Device " + getID(); }
  public String getID() { return System.getProperty("testdevice.id", "T"); }
  public String getIcon() { return "TV"; }
  public void setAgent(GenericDeviceAgent a) { agent = a; }
  public String[] getFunctions() { return new String[] {"Play", "Volume", "Title", "Cover", "Close"}; }
  public String getHelpText(String f) { return "Help for " + f; }

  /**
   * Any function not named here, Cover included, falls through to the image advertisement.
   */
  public ComponentAdvertisement getAdvertisement(String f) {
    if (f.equals("Play")) return new ButtonAdvertisement(f, true, "PLAY", 0, 0);
    if (f.equals("Volume")) return new SliderAdvertisement(f, 0, 100, 0, 1, 2, 1);
    if (f.equals("Title")) return new LabelAdvertisement(f, 1, 0);
    if (f.equals("Close")) return new ButtonAdvertisement(f, false, "STOP", 2, 0);
    return new ImageAdvertisement(f, 0, 2, 2, 1);
  }

  public ComponentState getState(String f) {
    if (f.equals("Play") || f.equals("Close")) return new ButtonState(true, false);
    if (f.equals("Volume")) return new SliderState(true, "Volume", 10);
    if (f.equals("Title")) return new LabelState(true, "idle");
    return new ImageState(true, new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
  }

  public void reactToButton(String f, boolean toggle) {
    System.out.println("button " + f + " " + toggle);
    if (f.equals("Close"))
      agent.closeAgent();
    BufferedImage red = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    red.setRGB(0, 0, 2, 2, new int[] {0xff0000, 0xff0000, 0xff0000, 0xff0000}, 0, 2);
    // One call changes three functions together: Play becomes the state the remote tests read as
    // lit and not clickable, Title reads playing, and Cover becomes the all-red 2x2 image.
    if (f.equals("Play"))
      agent.changeState(new String[] {"Play", "Title", "Cover"}, new ComponentState[] {
          new ButtonState(false, true), new LabelState(true, "playing"), new ImageState(true, red)});
  }

  public void reactToSlider(String f, int value) {
    System.out.println("slider " + f + " " + value);
    // The label echoes the value, so a slider moved to 100 comes back labelled Volume 100, the
    // text the remote tests wait for.
    agent.changeState(f, new SliderState(true, "Volume " + value, value));
  }

  public void shutDown() { System.out.println("shut down"); }
}
