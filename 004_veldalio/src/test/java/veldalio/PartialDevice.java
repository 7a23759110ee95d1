/*
 * Puts out a StateTuple for itself in agentInit whatever its name, plus an AdvertisementTuple
 * unless named noAdvertisement and a HelpTuple unless named noHelp. The tuples use the agent's
 * name as the device ID, and agentRun and agentDone do nothing.
 */
package veldalio;

import java.util.Hashtable;

import limone.Agent;
import limone.AgentID;

/** A device agent that leaves out the tuple its name says. */
public class PartialDevice extends Agent {
  private final String name;

  public PartialDevice(AgentID id, String name) {
    super(id, name);
    this.name = name;
  }

  public void agentInit() {
    if (!name.equals("noAdvertisement"))
      tupleSpace.out(new AdvertisementTuple(new AdvertisementInfo(name, name, "", new Hashtable())));
    if (!name.equals("noHelp"))
      tupleSpace.out(new HelpTuple(new HelpInfo(name, new Hashtable())));
    tupleSpace.out(new StateTuple(new StateInfo(name, new Hashtable())));
  }

  public void agentRun() {
  }

  public void agentDone() {
  }
}
