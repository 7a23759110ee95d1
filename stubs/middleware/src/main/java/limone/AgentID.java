/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

import java.io.Serializable;

/** Names one loaded agent; equal by value. */
public class AgentID implements Serializable {
  private final String id;

  AgentID(String id) {
    this.id = id;
  }

  public boolean equals(Object o) {
    return o instanceof AgentID && ((AgentID) o).id.equals(id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    return id;
  }
}
