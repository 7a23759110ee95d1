/* Stand-in for the eBeacon discovery middleware (see README): only the members this project calls. */
package eBeacon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** An agent's profile: named properties, each an eLights.EField. */
public class Profile implements Serializable {
  private final Map<String, Object> properties = new HashMap<>();

  public void addProperty(String name, Object value) {
    properties.put(name, value);
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }
}
