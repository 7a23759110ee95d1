/*
 * A VeldaLioAgent whose SWTGUIManager creates and opens its own display on a separate thread.
 */
package veldalio.swt;

import limone.AgentID;

import veldalio.VeldaLioAgent;

/**
 * The standard SWTRemoteAgent.
 */
public class SWTRemoteAgent extends VeldaLioAgent
{
  public SWTRemoteAgent(AgentID aID, String mobileName)
  {
    super(aID, mobileName);
  }

  protected void instantiateGUIManager()
  {
    gm = new SWTGUIManager(this);
  }
}
