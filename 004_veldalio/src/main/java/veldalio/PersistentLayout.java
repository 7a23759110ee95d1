package veldalio;

import java.io.Serializable;

/**
 *
 * Remembers the x-y location, height, and width of a window.  To be used
 * by GUIs to remember this information between sessions (on a per-device basis).
 *
 */

public class PersistentLayout implements Serializable {

  /**
   * The fields are public and serializable, so a GUI can save and restore them directly.
   */
  public boolean viewable;

  public int x;
  public int y;
  public int width;
  public int height;
}
