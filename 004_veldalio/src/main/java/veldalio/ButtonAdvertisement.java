/*
 * Describes a device panel button: whether it toggles, its icon string, and its grid position and
 * size.
 */
package veldalio;

public class ButtonAdvertisement extends ComponentAdvertisement {

  private boolean toggle;
  private String pic;

  public ButtonAdvertisement(String functionName, boolean toggle, String pic,
                             int x, int y) {
    // Without a size given, the button takes width 1 and height 1.
    this(functionName, toggle, pic, x, y, 1, 1);
  }

  public ButtonAdvertisement(String functionName, boolean toggle, String pic,
                             int x, int y, int width, int height) {
    super(functionName, x, y, width, height);
    this.toggle = toggle;
    this.pic = pic;
  }

  public boolean isToggle() {
    return toggle;
  }

  public String getIcon() {
    return pic;
  }
}
