/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The agents that its owner knows, in its own server and in the others. */
public class AcquaintanceList {
  private final Agent owner;
  private final List<AcquaintanceChangedListener> listeners = new CopyOnWriteArrayList<>();

  AcquaintanceList(Agent owner) {
    this.owner = owner;
  }

  public void addChangeListener(AcquaintanceChangedListener listener) {
    listeners.add(listener);
  }

  /** A proxy for a known agent, or null when that agent is not (or no longer) known. */
  public AgentProxy getAgentProxy(AgentID id) {
    return owner.server.knows(id) ? new AgentProxy(owner, id) : null;
  }

  void fire(AcquaintanceChangedEvent ev) {
    for (AcquaintanceChangedListener l : listeners)
      l.acuaintanceChanged(ev);
  }
}
