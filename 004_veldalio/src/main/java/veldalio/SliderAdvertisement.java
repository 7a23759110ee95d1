/*
 * Advertises a slider control with its minimum and maximum values plus the shared position and
 * size.
 */
package veldalio;

public class SliderAdvertisement extends ComponentAdvertisement {

  private int min, max;

  public SliderAdvertisement(String functionName, int min, int max,
                             int x, int y) {
    // Without a size given, the slider takes width 1 and height 1.
    this(functionName, min, max, x, y, 1, 1);
  }

  public SliderAdvertisement(String functionName, int min, int max,
                             int x, int y, int width, int height) {
    super(functionName, x, y, width, height);
    this.min = min;
    this.max = max;
  }

  public int getMin() {
    return min;
  }
  
  public int getMax() {
    return max;
  }

}
