package veldalio.awt;

import limone.AgentID;

import veldalio.VeldaLioAgent;

/**
 * An implementation of a universal remote for eLights
 * using the AWT windowing package.
 */
public class AWTRemoteAgent extends VeldaLioAgent
{

    /**
     * Construct the remote agent with the
     * specific AgentID and name.
     */
    public AWTRemoteAgent(AgentID id, String name)
    {
	super(id, name);
    }
    
    /**
     * Supplies the AWT-based GUI manager, stored in gm.
     */
    protected void instantiateGUIManager()
    {
	gm = new AWTGUIManager(this);
    }

}
