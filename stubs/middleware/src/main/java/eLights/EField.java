/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

import java.io.Serializable;

/** A named value of a tuple. */
public class EField implements Serializable {
  private final String name;
  private final Object value;

  public EField(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }
}
