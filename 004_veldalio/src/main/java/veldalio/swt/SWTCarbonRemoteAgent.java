/*
 * A VeldaLioAgent whose GUI manager adopts the display built by SWTCarbonRemoteLauncher.
 */
package veldalio.swt;

import limone.AgentID;

import veldalio.VeldaLioAgent;

/**
 * The Carbon compatible version of SWTRemoteAgent.
 */
public class SWTCarbonRemoteAgent extends VeldaLioAgent
{
  public SWTCarbonRemoteAgent(AgentID aID, String mobileName)
  {
    super(aID, mobileName);
  }

  protected void instantiateGUIManager()
  {
    // Blocks, polling once a second, until the launcher's static display is set; an interrupted
    // sleep is printed and polling continues.
    while (SWTCarbonRemoteLauncher.display == null)
    {
      try
      {
        Thread.sleep(1000);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    gm = new SWTGUIManager(this, SWTCarbonRemoteLauncher.display);
  }
}
