package torvano;

import eLights.DefaultConstraintFunction;
import eLights.EConstraint;
import eLights.ETemplate;
import eLights.ETuple;
import limone.Agent;
import limone.AgentID;
import limone.LimoneServer;
import veldalio.ActionInfo;
import veldalio.ActionTuple;
import veldalio.ButtonState;
import veldalio.ComponentState;
import veldalio.LabelState;
import veldalio.StateInfo;

import static org.junit.Assert.assertEquals;

/** The tests' remote: an agent that presses a device agent's buttons and reads its page's state. */
public class TestRemote extends Agent {
  private static TestRemote remote;
  private AgentID device;

  public TestRemote(AgentID id, String name) { super(id, name); remote = this; }
  public void agentInit() {}
  public void agentRun() {}
  public void agentDone() {}

  /** Loads the device definition in a GenericDeviceAgent, and a remote, in this JVM's server. */
  static TestRemote start(int port, String device) throws Exception {
    if (LimoneServer.getServer() == null) {
      LimoneServer.start(port, port + 1);
      LimoneServer.getServer().load(TestRemote.class.getName(), "remote");
    }
    remote.device = LimoneServer.getServer().load("veldalio.GenericDeviceAgent", device);
    return remote;
  }

  void stop() { LimoneServer.getServer().killAgent(device); }

  void press(String button) throws Exception {
    aql.getAgentProxy(device).out(new ActionTuple(new ActionInfo(button, true)));
  }

  ETuple read(String field, Class type) throws Exception {
    ETemplate t = new ETemplate();
    t.addConstraint(new EConstraint(field, type, new DefaultConstraintFunction()));
    return aql.getAgentProxy(device).rdp(t);
  }

  /** A label's text, or a button's "on"/"off" and " lit"; "(disabled)" follows a disabled label. */
  String state(String f) throws Exception {
    ETuple t = read("StateTuple", StateInfo.class);
    if (t == null) return null;
    ComponentState s = (ComponentState) ((StateInfo) t.getField("StateTuple").getValue()).getFunctionToState().get(f);
    if (s instanceof LabelState) return ((LabelState) s).getText() + (s.isEnabled() ? "" : " (disabled)");
    return (s.isEnabled() ? "on" : "off") + (((ButtonState) s).isLit() ? " lit" : "");
  }

  /** Waits up to 8 s (longer than the printer page's 5 s refresh) for the state. */
  void await(String f, String want) throws Exception {
    String s = null;
    for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(100))
      if (want.equals(s = state(f))) return;
    assertEquals(f, want, s);
  }
}
