/*
 * Sends one button action from its own thread: an action tuple holds the button's function name
 * and the opposite of its lit state, is tagged with the local agent's ID, and is written to the
 * target agent's proxy.
 */
package veldalio.swt;

import eLights.EField;

import limone.AgentID;
import limone.AgentProxy;

import veldalio.ActionInfo;
import veldalio.ActionTuple;
import veldalio.swt.ui.RemoteButton;

class ButtonActionThread extends Thread
{   
  private final RemoteButton button;
  private final AgentID id;
  private final SWTGUIManager manager;
    
  ButtonActionThread(SWTGUIManager m, RemoteButton b, AgentID id)
  {
    manager = m;
    button = b;
    this.id = id;
  }

  public void run()
  {
    ActionInfo actionInfo = new ActionInfo(button.getFunctionName(),!button.isLit());
    ActionTuple tuple = new ActionTuple(actionInfo);
    EField aID = new EField("aID", manager.agent.getAgentID());
    tuple.addField(aID);

    AgentProxy proxy = manager.agent.getAQL().getAgentProxy(id);
    // If no proxy is found for the ID, the action is dropped without any error.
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
