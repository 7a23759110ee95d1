package veldalio;

import eBeacon.ProfileConstraint;
import eBeacon.ProfileSelector;

import eLights.DefaultConstraintFunction;
import eLights.EConstraint;
import eLights.EField;
import eLights.ETemplate;
import eLights.ETuple;
import eLights.EquivalencyConstraintFunction;

import java.util.Hashtable;

import limone.AcquaintanceChangedEvent;
import limone.AcquaintanceChangedListener;
import limone.Agent;
import limone.AgentID;
import limone.AgentProxy;
import limone.Reaction;
import limone.ReactionEvent;
import limone.ReactionListener;
import limone.ReactivePattern;
import limone.RejectionException;
import limone.TimeOutException;

/**
 *
 * Acts as the central agent for the client part of
 * remote: it's responsible for reading in-coming
 * service advertisements and device information and
 * instantiating the proper panels and icons within the
 * GUI manager.
 *
 */

public abstract class VeldaLioAgent extends Agent implements ReactionListener,
                                                      AcquaintanceChangedListener {

  
  // The GUI to send information to
  protected VeldaLioGUIManager gm;
  /**
   * Maps a device agent's AgentID to the device ID from its advertisement. This lets a departing
   * agent's panel be deleted by device ID.
   */
  private Hashtable idTable = new Hashtable();


  public VeldaLioAgent(AgentID aid, String name) {
    super(aid, name);

    // Sets this agent to listen to any new acquaintances joining.
    aql.addChangeListener(this);

    // This runs inside the superclass constructor chain, so subclass field initializers have not
    // run yet when it is called.
    instantiateGUIManager();
    
    this.remote_operation_timeout= 10000;
    this.disengagement_threshold = 10000;
  }

  protected abstract void instantiateGUIManager();

  protected void shutDown() {
  }
  
  public void agentRun() {
  }

  public void agentInit() {
  }

  public void agentDone() {
  }

  /**
   * Given in-coming GDM tuples, will send them to the GUI
   * to be displayed to the user.
   */
  public void reactsTo(ReactionEvent ev) {
    // Only StateTuples arrive here, since the only reaction this agent registers matches on the
    // "StateTuple" field.
    StateInfo info = (StateInfo)ev.tuple().getField("StateTuple").getValue();

    gm.update(info);
  }

  /**
   * Called whenever some GDM arrives.  Will ask for and use
   * the tuples from the GDM in order to add components
   * in the GUI.
   */
  public void acuaintanceChanged (AcquaintanceChangedEvent ev) {
    ETemplate et, stateEt;
    ReactivePattern rp;
    AgentProxy remoteDevicesAgentProxy;

    ETuple advTuple, helpTuple, stateTuple;
    AdvertisementInfo ai;
    HelpInfo hi;
    StateInfo si;
    
    // Get their agent id
    AgentID id = (AgentID) (((EField) ev.getProfile ().getProperty ("_AgentID")).getValue ());
    
    // If the device is being deactivated, delete its panel
    if (ev.getType() == 1) {
      // An entry exists only if an earlier arrival finished all three reads, so devices that were
      // never shown are skipped.
      String deviceID = (String)idTable.get(id);
      if(deviceID != null)
        gm.deleteDevice(deviceID);
      return;
    }
    
    // Set a reaction to any incoming StateTuples from a profile whose AgentID
    // is the one of the arriving device.
    stateEt = new ETemplate();
    // This template is built before the reads because it both fetches the initial state and later
    // drives the reaction.
    stateEt.addConstraint(new EConstraint ("StateTuple", classOf("veldalio.StateInfo"), new DefaultConstraintFunction ()));

    ProfileSelector sel = new ProfileSelector();
    sel.addConstraint(new ProfileConstraint("_AgentID", classOf("limone.AgentID"), new EquivalencyConstraintFunction(id)));
    rp = new ReactivePattern(sel, 1, stateEt);

    // So now let's ask for all the information we need from the device.
    // If it does not exist, break this method immediately.
    remoteDevicesAgentProxy = aql.getAgentProxy (id);
    
    // Perhaps the remote device dropped?
    if(remoteDevicesAgentProxy == null)
      return;
    
    try {
      // There are 4 things to collect:
      // 1.  Advertisement information
      // 2.  Help data
      // 3.  Current State of the remote device
      // 4.  A reaction, for registering with the reaction registry,
      //     that tells the system what to do when the state changes.
      
      // Do steps 1-3, in this order, or don't continue
      
      et = new ETemplate();
      et.addConstraint(new EConstraint("AdvertisementTuple", classOf("veldalio.AdvertisementInfo"), new DefaultConstraintFunction()));
      // rdp reads without removing, so the device keeps its tuples. A null result means the tuple
      // is absent and the device is not added.
      advTuple = remoteDevicesAgentProxy.rdp(et);
      if(advTuple == null) {
        return;
      }
      
      et = new ETemplate();
      et.addConstraint(new EConstraint("HelpTuple", classOf("veldalio.HelpInfo"), new DefaultConstraintFunction()));
      helpTuple = remoteDevicesAgentProxy.rdp(et);
      if(helpTuple == null) {
        return;
      }
      
      stateTuple = remoteDevicesAgentProxy.rdp(stateEt);
      if(stateTuple == null) {
        return;
      }
      
    } catch(RejectionException e) {
      e.printStackTrace();
      return;
    } catch(TimeOutException e) {
      // A timeout or rejection abandons the device: no panel is created and no reaction is
      // registered.
      System.out.println(e);
      return;
    }
    
    // Now send the necessary data to the GUI manager
    ai = (AdvertisementInfo)advTuple.getField("AdvertisementTuple").getValue();
    hi = (HelpInfo)helpTuple.getField("HelpTuple").getValue();
    
    // The device is added to the GUI before its first state is passed on.
    gm.addDevice(id, ai, hi);
    si = (StateInfo)stateTuple.getField("StateTuple").getValue();
    // The reaction is registered only after the initial state is shown, so later StateTuples from
    // this agent arrive as updates.
    gm.update(si);

    // Tell the device ID hash table what the generic ID
    // is and the id of the corresponding way of getting
    // to the device
    idTable.put(id, ai.getDeviceID());


    // Now for step 4
    rr.registerReaction(new Reaction(rp, this));
  }

  static Class classOf (String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
  }
}
