package veldalio;

import eBeacon.ProfileConstraint;
import eBeacon.ProfileSelector;

import eLights.DefaultConstraintFunction;
import eLights.EConstraint;
import eLights.ETemplate;
import eLights.ETuple;
import eLights.ETupleSpace;
import eLights.ETupleSpaceException;
import eLights.EquivalencyConstraintFunction;

import java.util.Hashtable;

import limone.Agent;
import limone.AgentID;
import limone.LimoneServer;
import limone.Reaction;
import limone.ReactionEvent;
import limone.ReactionListener;
import limone.ReactivePattern;

/**
 *
 * Agent that is a wrapper for a device on a remote host.  Along with
 * holding an instance of the DeviceDefinition class, it watches for ActionTuples
 * to arrive.  Once arrived, the device is told to react to them.
 *
 */

public class GenericDeviceAgent extends Agent implements ReactionListener {


    private DeviceDefinition device;

    /**
     * Creates a generic agent to be deployed to a device.
     */
    public GenericDeviceAgent(AgentID aid, String deviceName) {
        // deviceName goes to the superclass and is also loaded as the DeviceDefinition class name.
        super(aid, deviceName);
        try {
            // Any failure to load or construct the device terminates the JVM, because the agent
            // cannot work without a device.
            device = instantiate(deviceName);
            device.setAgent(this);
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
        
        // These are the same values VeldaLioAgent sets, so both sides use matching limits.
        this.remote_operation_timeout = 10000;
        this.disengagement_threshold = 10000;
    }

    private DeviceDefinition instantiate (String className) throws Exception{
        // The class needs a public no-argument constructor and must implement DeviceDefinition, or
        // the cast fails.
        Class clazz = Class.forName(className);
        return (DeviceDefinition) clazz.newInstance();
    }
    
    protected void shutDown() {
        device.shutDown();
    }

    public void agentRun() {
    }

    public void agentInit() {
        // Set a reaction to any incoming ActionTuples from a profile whose AgentID
        // is encapsulated in this agent's ProfileTuple.
        ETemplate rt = new ETemplate();
        // This matches tuples whose "ActionTuple" field holds an ActionInfo.
        rt.addConstraint(new EConstraint ("ActionTuple", classOf("veldalio.ActionInfo"), new DefaultConstraintFunction ()));

        ProfileSelector sel = new ProfileSelector();
        sel.addConstraint(new ProfileConstraint("_AgentID", classOf("limone.AgentID"), new EquivalencyConstraintFunction(getAgentID())));
        ReactivePattern rp = new ReactivePattern(sel, 1, rt);
        rr.registerReaction(new Reaction(rp, this));

        // Send the tuples for the
        // player to receive.
        String[] functions = device.getFunctions();

        // The advertisement, help and state maps share the keys from getFunctions(). Hashtable
        // rejects null values, so each getter must return non-null for every listed function.
        Hashtable functionToCompMap = new Hashtable();
        for(int i = 0; i < functions.length; i++) {
            functionToCompMap.put(functions[i], device.getAdvertisement(functions[i]));
        }
        
        AdvertisementInfo ai = new AdvertisementInfo(device.getName(),
                                                     device.getID(),
                                                     device.getIcon(),
                                                     functionToCompMap);
        AdvertisementTuple at = new AdvertisementTuple(ai);


        Hashtable functionToHelpMap = new Hashtable();
        for(int i = 0; i < functions.length; i++) {
            functionToHelpMap.put(functions[i], device.getHelpText(functions[i]));
        }
        HelpInfo hi = new HelpInfo(device.getID(), functionToHelpMap);
        HelpTuple ht = new HelpTuple(hi);

        Hashtable functionToStateMap = new Hashtable();
        for(int i = 0; i < functions.length; i++) {
            functionToStateMap.put(functions[i], device.getState(functions[i]));
        }
        StateInfo si = new StateInfo(device.getID(), functionToStateMap);
        StateTuple st = new StateTuple(si);

        localSendTuple(at);
        localSendTuple(ht);
        // Exactly one StateTuple is written here, and changeState depends on taking out and
        // rewriting that single tuple.
        localSendTuple(st);
    }

    public void agentDone() {
    }

    public void reactsTo (ReactionEvent ev) {
        // The new data has arrived.
        ActionInfo info = (ActionInfo)ev.tuple().getField("ActionTuple").getValue();

        // No need to perform an action if the action isn't properly set.
        if(info == null)
            return;

        // Now do the action...
        if(info.getType() == ActionInfo.TOGGLE_TYPE) {
            // This getter cannot throw here because the type was checked first. Any other type
            // value is ignored.
            device.reactToButton(info.getFunctionName(), info.getBooleanValue());
        }
        else if(info.getType() == ActionInfo.VALUE_TYPE) {
            device.reactToSlider(info.getFunctionName(), info.getIntValue());
        }
    }

    public void localSendTuple(ETuple tuple) {
        tupleSpace.out(tuple);
    }

    // For changing the state of a specific function
    public void changeState(String funcName, ComponentState state) {
        // Wraps the single pair in one-element arrays so both overloads share one update path.
        String[] funcNames = new String[1];
        funcNames[0] = funcName;
        ComponentState[] states = new ComponentState[1];
        states[0] = state;
        
        changeState(funcNames, states);
    }

    // For changing the state of multiple things due to a single action
    public void changeState(String[] funcNames, ComponentState[] states) {
        // funcNames and states are paired by index, so states must be at least as long as
        // funcNames.
        ETemplate et = new ETemplate();
        et.addConstraint(new EConstraint("StateTuple", classOf("veldalio.StateInfo"), new DefaultConstraintFunction()));
        try {
            // Takes the StateTuple out of the space, edits its map, then writes the same tuple
            // back, so readers never see a half-applied change.
            ETuple st = ((ETupleSpace)tupleSpace).in(et);
            StateInfo si = (StateInfo)st.getField("StateTuple").getValue();

        // Change the state information for the remote panel to perform it's action.
            for(int i = 0; i < funcNames.length; i++) {
                // put replaces any earlier state for that function and adds an entry for a new
                // name.
                si.getFunctionToState().put(funcNames[i], states[i]);
            }
            
            tupleSpace.out(st);
        } catch (ETupleSpaceException e) {
            e.printStackTrace();
        }
    }

    // A simple shortcut to end the agent and cause agentDone to be called
    public void closeAgent() {
        LimoneServer.getServer().killAgent(getAgentID());
    }

    /**
     * Turns a missing class into an unchecked error, so this can be used inline while building
     * constraints.
     */
    static Class classOf (String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }
}
