/*
 * Holds the layout every advertised control shares: the function it serves, its x and y position,
 * and its width and height.
 */
package veldalio;

import java.io.Serializable;

public abstract class ComponentAdvertisement implements Serializable {

  protected int x;
  protected int y;
  protected int width;
  protected int height;
  protected String functionName;

  public ComponentAdvertisement(String functionName, int x, int y) {
    // Delegates to the full constructor, so a control placed at (2, 3) gets width 1 and height 1.
    this(functionName, x, y, 1, 1);
  }
  
  public ComponentAdvertisement(String functionName, int x, int y, int width, int height) {
    this.functionName = functionName;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public String getFunctionName() {
    return functionName;
  }
  
  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
  
  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
