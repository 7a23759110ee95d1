/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

import eBeacon.Profile;
import eLights.EField;
import eLights.ETupleSpace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An agent in this JVM's server, with its own tuple space. */
public abstract class Agent {
  protected AcquaintanceList aql;
  protected ReactionRegistry rr;
  protected ETupleSpace tupleSpace;
  /** Milliseconds. */
  protected long remote_operation_timeout = 10000;
  protected long disengagement_threshold = 10000;

  final LimoneServer server;
  final Profile profile = new Profile();
  /** Acquaintance changes and reactions reach the agent one at a time, in order, on this thread. */
  final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "agent events");
    t.setDaemon(true);
    return t;
  });
  private final AgentID id;

  public Agent(AgentID id, String name) {
    this.id = id;
    server = LimoneServer.getServer();
    profile.addProperty("_AgentID", new EField("_AgentID", id));
    aql = new AcquaintanceList(this);
    rr = new ReactionRegistry(this);
    tupleSpace = new ETupleSpace(t -> server.written(this, t));
  }

  public abstract void agentInit();

  public abstract void agentRun();

  public abstract void agentDone();

  protected void shutDown() {
  }

  public AgentID getAgentID() {
    return id;
  }

  public AcquaintanceList getAQL() {
    return aql;
  }
}
