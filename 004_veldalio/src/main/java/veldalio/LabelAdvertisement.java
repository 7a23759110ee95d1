/*
 * Advertises a label control; it adds nothing to the shared layout and defaults to width and
 * height 1.
 */
package veldalio;

public class LabelAdvertisement extends ComponentAdvertisement {

  public LabelAdvertisement(String functionName, int x, int y) {
    this(functionName, x, y, 1, 1);
  }
  
  public LabelAdvertisement(String functionName, int x, int y, int width, int height) {
    super(functionName, x, y, width, height);
  }
}
