/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

import eLights.ETemplate;
import eLights.ETuple;

/** Reads from and writes into another agent's tuple space, wherever its server runs. */
public class AgentProxy {
  private final Agent caller;
  private final AgentID target;

  AgentProxy(Agent caller, AgentID target) {
    this.caller = caller;
    this.target = target;
  }

  /** A copy of a matching tuple, left in place, or null at once when there is none. */
  public ETuple rdp(ETemplate template) throws RejectionException, TimeOutException {
    return (ETuple) caller.server.request(caller, target, new Object[] {"rdp", target, template});
  }

  public void out(ETuple tuple) throws RejectionException, TimeOutException {
    caller.server.request(caller, target, new Object[] {"out", target, tuple});
  }
}
