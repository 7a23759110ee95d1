/*
 * Builds and keeps the remote-control window for devices advertised to an agent. addDevice turns
 * each device's component advertisements into a page of buttons, sliders, labels and images on a
 * RemoteDisplay, and stores that page under the device ID in pageTable. primeButton and
 * primeSlider wire each button click and slider move to send an ActionTuple to the device's agent
 * through its proxy. The tuple is tagged with this agent's ID under "aID". update finds a page by
 * device ID and pushes incoming state into the matching components, and deleteDevice removes the
 * page.
 */
package veldalio.awt;

import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Enumeration;
import java.util.Hashtable;

import eLights.EField;
import eLights.ETuple;

import limone.AgentID;
import limone.AgentProxy;

import veldalio.ActionInfo;
import veldalio.ActionTuple;
import veldalio.AdvertisementInfo;
import veldalio.ButtonAdvertisement;
import veldalio.ButtonState;
import veldalio.ComponentAdvertisement;
import veldalio.ComponentState;
import veldalio.HelpInfo;
import veldalio.ImageAdvertisement;
import veldalio.ImageState;
import veldalio.LabelAdvertisement;
import veldalio.LabelState;
import veldalio.SliderAdvertisement;
import veldalio.SliderState;
import veldalio.StateInfo;
import veldalio.VeldaLioAgent;
import veldalio.VeldaLioGUIManager;
import veldalio.awt.ui.RemoteBlank;
import veldalio.awt.ui.RemoteButton;
import veldalio.awt.ui.RemoteComponent;
import veldalio.awt.ui.RemoteDisplay;
import veldalio.awt.ui.RemoteIconManager;
import veldalio.awt.ui.RemoteImage;
import veldalio.awt.ui.RemoteLabel;
import veldalio.awt.ui.RemotePage;
import veldalio.awt.ui.RemoteSlider;

public class AWTGUIManager implements VeldaLioGUIManager
{
    /**
     * For mapping device IDs to tabbed pages.
     */
    private Hashtable pageTable;
    /**
     * Window holding one page per device. It is assigned before the constructor returns and is
     * opened on a separate thread.
     */
    RemoteDisplay display;
    /**
     * Owning agent. Its ID tags every outgoing action, and its AQL resolves device agents to
     * proxies.
     */
    VeldaLioAgent agent;
    
    public AWTGUIManager(VeldaLioAgent a)
    {
	agent = a;
	pageTable = new Hashtable();     
	startDisplay();
    }

    private void startDisplay()
    {
	// The display is created on the calling thread before the opener thread starts, so addDevice
	// can build pages even if open has not yet run.
	display = new RemoteDisplay();
	new Thread()
	    {
		public void run()
		{
		    display.open();
		}
	    }.start();
    }

    /**
     * Construct a new tabbed page.
     */
    public void addDevice(final AgentID id,
			  AdvertisementInfo info,
			  HelpInfo helpInfo)
    {
	// Each element is cast to ComponentAdvertisement. An advertisement of any kind other than the
	// four handled below is skipped and gets no cell.
	Enumeration etr = info.getAllFunctionInfo().elements();
	String deviceName = info.getDeviceName();
	String deviceID = info.getDeviceID();
	RemotePage rp = display.makePage(deviceName, deviceID);
	RemoteSlider slider;
	RemoteButton button;
	rp.setText(deviceName);
	    
	while(etr.hasMoreElements())
	{
	    final ComponentAdvertisement cA =
		(ComponentAdvertisement)etr.nextElement();
		
	    if(cA instanceof ButtonAdvertisement)
	    {
		final ButtonAdvertisement bA = (ButtonAdvertisement)cA;
		button = rp.makeButton(cA.getFunctionName(),
				       cA.getX(),
				       cA.getY(),
				       cA.getWidth(),
				       cA.getHeight());
		// A symbolic icon such as "PLAY" maps to the label "|>". A name with no mapping gives
		// null, so the function name is used as the button text instead.
		String icon = RemoteIconManager.iconLabel(bA.getIcon());
		if(icon == null)
		    icon = cA.getFunctionName();
		button.setText(icon);
		button.setViewable(true);
		// Help text is set only when the device supplied some for this function; otherwise the
		// component's help text stays null.
		String text = helpInfo.getFunctionHelp(cA.getFunctionName());
		if(text != null)
		    button.setHelpText(text);
		primeButton(button,cA.getFunctionName(),id);
	    }
	    else if(cA instanceof SliderAdvertisement)
	    {
		SliderAdvertisement sA = (SliderAdvertisement)cA;
		slider = rp.makeSlider(cA.getFunctionName(),
				       cA.getX(),
				       cA.getY(),
				       cA.getWidth(),
				       cA.getHeight());
		String text = helpInfo.getFunctionHelp(cA.getFunctionName());
		if(text != null)
		    slider.setHelpText(text);
		// The slider range comes from the advertisement, for example min 0 and max 100; the
		// Scrollbar takes its visible amount off the top, so that is added to the maximum.
		slider.getSlider().setMinimum(sA.getMin());
		slider.getSlider().setMaximum(sA.getMax() + slider.getSlider().getVisibleAmount());
		slider.setViewable(true);
		primeSlider(slider,cA.getFunctionName(),id);
	    }
	    else if(cA instanceof LabelAdvertisement)
	    {
		 // Labels get no listener, because they only display text pushed in later through update.
		 RemoteLabel rl = rp.makeLabel(cA.getFunctionName(),
					      cA.getX(),
					      cA.getY(),
					      cA.getWidth(),
					      cA.getHeight());
		 rl.setViewable(true);
	    }
	    else if(cA instanceof ImageAdvertisement)
	    {
		rp.makeImage(cA.getFunctionName(),
			     cA.getX(),
			     cA.getY(),
			     cA.getWidth(),
			     cA.getHeight());
	    }
	}
	// The frame is revalidated so the new page is laid out. The page is stored only after it is
	// fully built, so until then update calls for this device find no page and are ignored.
	display.update();
	pageTable.put(info.getDeviceID(), rp);
    }
    
    public void deleteDevice(String id)
    {
	// An unknown device ID is ignored.
	RemotePage p = (RemotePage)pageTable.get(id);
	if(p == null) return;
	display.removePage(p);
	pageTable.remove(id);
    }

    /**
     * Registers a listener that sends the slider's value to the
     * device agent whenever the slider is moved.
     */
    private void primeSlider(final RemoteSlider slider,
			     final String function,
			     final AgentID remoteAgentID)
    {
	slider.getSlider().addAdjustmentListener(new AdjustmentListener()
	    {
		public void adjustmentValueChanged(AdjustmentEvent e)
		{
		    // Sending runs off the AWT event thread, so a slow remote call does not block the
		    // display; one thread starts per adjustment event. The threads of one slider read and
		    // send under one lock, so the last one sent carries the slider's final value.
		    final Object lock = this;
		    new Thread()
		    {
			public void run()
			{
			    synchronized(lock)
			    {
				// The value is read from the slider at send time, not from the event. Under the
				// lock this means each send carries the newest position.
				ActionInfo info =
				    new ActionInfo(slider.getFunctionName(),
						   slider.getSlider().getValue());
				ETuple actionTuple = new ActionTuple(info);
				// The tuple is tagged with this agent's ID under "aID", next to the action info.
				actionTuple.addField(new EField("aID",
							  agent.getAgentID()));
				// The proxy is looked up on every send. If the device agent cannot be resolved,
				// the action is dropped without any message.
				AgentProxy dest =
				    agent.getAQL().getAgentProxy(remoteAgentID);
				if(dest == null)
				    return;
				// A failed send is printed and does not reach the AWT event thread.
				try{
				    dest.out(actionTuple);
				}
				catch(Exception ex)
				{
				    ex.printStackTrace();
				}
			    }
			}
		    }.start();
		}
	    });
    }

    /**
     * Registers a listener that sends an action to the
     * device agent whenever the button is clicked.
     */
    private void primeButton(final RemoteButton button,
			     final String function,
			     final AgentID remoteAgentID)
    {
	button.getButton().addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent a)
		{
		    // Each click starts its own sending thread. Unlike the slider path these threads share
		    // no lock, so the sends of rapid clicks have no fixed order.
		    new Thread()
		    {
			public void run()
			{
			    // A button action carries true instead of a value. Tagging and proxy lookup are
			    // the same as for the slider.
			    ActionInfo info =
				new ActionInfo(button.getFunctionName(), true);
			    ETuple actionTuple = new ActionTuple(info);
			    actionTuple.addField(new EField("aID",
						      agent.getAgentID()));
			    AgentProxy dest =
				agent.getAQL().getAgentProxy(remoteAgentID);
			    if(dest == null)
				return;
			    try{
				dest.out(actionTuple);
			    }
			    catch(Exception e)
			    {
				e.printStackTrace();
			    }
			}
		    }.start();
		}
	    });
    }

    /**
     * Updates the components of a device's page from the given state.
     */
    public void update(StateInfo info)
    {
	// State for a device with no page is ignored.
	RemotePage page = (RemotePage)pageTable.get(info.getDeviceID());
	if(page == null)
	    return;
	Hashtable stateTable = info.getFunctionToState();
	// Children are visited in creation order. Each child is matched to its state by function name
	// through stateTable.
	Enumeration etr = page.getPanel().getChildren().elements();
	RemoteComponent tempComp;
	ComponentState tempCompState;
	Scrollbar s;
	RemoteSlider slider;
	SliderState sliderState;
	RemoteButton button;
	ButtonState buttonState;
	RemoteLabel label;
	LabelState labelState;
	boolean clickable;
	boolean lit;
	int value;
	String text;
	
	while(etr.hasMoreElements())
	{
	    tempComp = (RemoteComponent)etr.nextElement();
	    // Blanks all share the name "_dummy" and take no state.
	    if(tempComp instanceof RemoteBlank)
		continue;
	    tempCompState =
		(ComponentState)stateTable.get(tempComp.getFunctionName());
	    
	    // A function absent from this state message keeps its current display.
	    if(tempCompState == null)
		continue;
	    
	    if(tempComp instanceof RemoteButton)
	    {
		button = (RemoteButton)tempComp;
		// The cast requires the state kind to match the component kind for the same function name,
		// or it throws ClassCastException.
		buttonState = (ButtonState)tempCompState;
		clickable = buttonState.isEnabled();
		// Each setter runs only when the value differs, so AWT is not changed needlessly.
		if(button.isClickable() != clickable)
		    button.setClickable(clickable);
		lit = buttonState.isLit();
		if(button.isLit() != lit)
		    button.setLit(lit);
	    }
	    else if(tempComp instanceof RemoteSlider)
	    {
		slider = (RemoteSlider)tempComp;
		s = slider.getSlider();
		sliderState = (SliderState)tempCompState;
		clickable = sliderState.isEnabled();
		if(slider.isClickable() != clickable)
		    slider.setClickable(clickable);
		value = sliderState.getValue();
		// Setting a Scrollbar value from code fires no AdjustmentEvent, so applying device state
		// does not send it back as an action.
		if(s.getValue() != value)
		    s.setValue(value);
		text = sliderState.getLabel();
		if(!text.equals(slider.getText()))
		    slider.setText(text);
	    }
	    else if(tempComp instanceof RemoteLabel)
	    {
		label = (RemoteLabel)tempComp;
		labelState = (LabelState)tempCompState;
		clickable = labelState.isEnabled();
		if(label.isClickable() != clickable)
		    label.setClickable(clickable);
		text = labelState.getText();
		if(!text.equals(label.getText()))
		    label.setText(text);
	    }
	    else if(tempComp instanceof RemoteImage)
	    {
		((RemoteImage)tempComp).setImage(((ImageState)tempCompState).getImage());
	    }
	}
    }
}
