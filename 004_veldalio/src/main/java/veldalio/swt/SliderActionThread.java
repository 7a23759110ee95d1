/*
 * Sends one slider action: the slider's function name and the value given at construction go into
 * an action tuple, which is tagged under the field aID with the local agent's ID and written to
 * the target agent's proxy.
 */
package veldalio.swt;

import eLights.EField;

import limone.AgentID;
import limone.AgentProxy;

import veldalio.ActionInfo;
import veldalio.ActionTuple;
import veldalio.swt.ui.RemoteSlider;

/**
 * Sends the slider value to the device agent from its own thread,
 * so the GUI is not blocked.
 */
class SliderActionThread extends Thread
{   
  private final RemoteSlider slider;
  /**
   * Fixed when the thread is created, so run sends this value rather than reading the slider
   * again.
   */
  private final int value;
  private final AgentID id;
  private final SWTGUIManager manager;
    
  SliderActionThread(SWTGUIManager m, RemoteSlider s, int i, AgentID id)
  {
    manager = m;
    slider = s;
    value = i;
    this.id = id;
  }

  public void run()
  {
    ActionInfo actionInfo = new ActionInfo(slider.getFunctionName(),value);
    ActionTuple tuple = new ActionTuple(actionInfo);
    EField aID = new EField("aID", manager.agent.getAgentID());
    tuple.addField(aID);

    AgentProxy proxy = manager.agent.getAQL().getAgentProxy(id);
    if(proxy == null)
    {
      return;
    }
    try
    {
      proxy.out(tuple);
    }catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
