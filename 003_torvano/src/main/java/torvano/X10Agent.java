/*
 * Lets a remote-control framework drive one X10 lamp module through a CM11A serial gateway that
 * all instances of the class share. The first constructor to run while no gateway exists asks for
 * a serial port and allocates the gateway. Every constructor then shows a window where the user
 * picks the house and unit code. Button presses reach reactToButton, which sends an address event
 * and then a function event. On and Off functions heard from the gateway update the lit flag and
 * push the Power state back through the agent. A locked instance counter lets shutDown release the
 * gateway only when the last instance goes.
 */
package torvano;

import com.jpeterson.x10.SerialGateway;
import com.jpeterson.x10.Transmitter;
import com.jpeterson.x10.event.AddressEvent;
import com.jpeterson.x10.event.BrightEvent;
import com.jpeterson.x10.event.DimEvent;
import com.jpeterson.x10.event.FunctionEvent;
import com.jpeterson.x10.event.FunctionListener;
import com.jpeterson.x10.event.OffEvent;
import com.jpeterson.x10.event.OnEvent;
import com.jpeterson.x10.event.X10Event;
import com.jpeterson.x10.module.CM11A;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import veldalio.ButtonAdvertisement;
import veldalio.ButtonState;
import veldalio.ComponentAdvertisement;
import veldalio.ComponentState;
import veldalio.DeviceDefinition;
import veldalio.GenericDeviceAgent;

public class X10Agent implements DeviceDefinition, FunctionListener
{
  private String ip;
  /**
   * getFunctions hands out this array itself, so a caller that changes it changes the list this
   * agent reports.
   */
  private String functions[] = { "Brighter", "Dimmer", "Power" };
  private Hashtable helpTable;
  private Hashtable adTable;
  GenericDeviceAgent agent;

  private static final boolean fake = false;

  private JFrame frame;
  private JComboBox houseCombo;
  private JComboBox unitCombo;

  /**
   * Only updateColor reads brightness, scaling it by 2.55 to a grey level.
   */
  private int brightness=100;
  private boolean lit=false;

  /**
   * Shared by all instances; null means no gateway has been set up yet, or the last shutDown
   * released it.
   */
  private static CM11A x10 = null;
  private static int agentCount = 0;
  private static Object agentCountLock = new Object();

  public X10Agent()
  {
    adTable = new Hashtable();
    // Keys here and in helpTable must match the strings in functions and reactToButton exactly,
    // since a lookup with any other name returns null.
    adTable.put("Brighter", new ButtonAdvertisement
		("Brighter", false, "ARROWUP", 3, 1));
    adTable.put("Dimmer", new ButtonAdvertisement
		("Dimmer", false, "ARROWDOWN", 3, 2));
    adTable.put("Power", new ButtonAdvertisement
		("Power", false, "POWER", 1, 1, 2, 2));

    helpTable = new Hashtable();
    helpTable.put("Brighter", "Brighten the light");
    helpTable.put("Dimmer", "Dim the light");
    helpTable.put("Power", "Turn the light on or off");

    synchronized(agentCountLock)
    {
      agentCount++;
    }

    frame = new JFrame("X10 Agent");

    // Only the first instance, or the first one after the gateway was released, asks for a port.
    if(x10==null)
    {
      // The dialog is modal, so show blocks until OK hides it, and the selected port is read only
      // after the user confirms.
      final JDialog dialog = new JDialog(frame, "Select X10 port", true);
      JComboBox cc;

      Container pane = new JPanel(new BorderLayout(10,10));
      {
        Container th = new JPanel(new BorderLayout());
        {
          th.add(new JLabel("Please select the serial port that the X10"), 
	    BorderLayout.NORTH);
          th.add(new JLabel("interface is attached to."), BorderLayout.SOUTH);
        }
        pane.add(th, BorderLayout.NORTH);
      }
      {
        Container cp = new JPanel();
        {
          Enumeration ports = CommPortIdentifier.getPortIdentifiers();
          Vector combo = new Vector();
          while(ports.hasMoreElements())
          {
            CommPortIdentifier cpi = (CommPortIdentifier)ports.nextElement();
            // Only serial ports are offered; if there are none, the combo is empty and the port
            // name passed on is null.
            if(cpi.getPortType()==CommPortIdentifier.PORT_SERIAL)
              combo.add(cpi);
          }
          String portname[] = new String[combo.size()];
          for(int i=0;i<combo.size();i++)
            portname[i] =
              ((CommPortIdentifier)combo.get(i)).getName();
          cc = new JComboBox(portname);
          cp.add(cc);
        }
        pane.add(cp, BorderLayout.CENTER);
      }

      JButton ok = new JButton("OK");
      ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dialog.hide();
        }
      });
      ok.setDefaultCapable(true);
      pane.add(ok, BorderLayout.SOUTH);
      dialog.getRootPane().setDefaultButton(ok);

      dialog.setContentPane(pane);
      dialog.setResizable(false);
      dialog.pack();
      dialog.show();

      String port = (String)cc.getSelectedItem();

      x10 = new CM11A();
      ((SerialGateway)x10).setPortName(port);

      try
      {
      // A failed allocate is only printed, and x10 stays non-null, so later instances reuse it
      // without asking again.
      x10.allocate();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // Every instance, not only the one that made the shared gateway, hears its functions.
    x10.addFunctionListener(this);

    Container pane = new JPanel(new BorderLayout(10,10));
    {
      Container th = new JPanel(new BorderLayout());
      {
        th.add(new JLabel("Please select the device and house code of the"), 
	  BorderLayout.NORTH);
        th.add(new JLabel("X10 device to be controlled."), BorderLayout.SOUTH);
      }
      pane.add(th, BorderLayout.NORTH);
    }
    {
      Container cp = new JPanel();
      {
	String housecode[] = new String[16];
	// c-'A' maps letters to indices 0 to 15, so 'C' lands at index 2.
	for(char c='A';c<='P';c++)
	  housecode[c-'A'] = ""+c;
        houseCombo = new JComboBox(housecode);
        cp.add(houseCombo);

	String unitcode[] = new String[16];
	// Index i holds the text of i+1, giving unit codes "1" to "16".
	for(int i=0;i<16;i++)
	  unitcode[i] = ""+(i+1);
        unitCombo = new JComboBox(unitcode);
        cp.add(unitCombo);
      }
      pane.add(cp, BorderLayout.SOUTH);
    }

    frame.setContentPane(pane);
    frame.pack();
    frame.setResizable(false);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
	// This relies on setAgent having been called before the window is closed.
	agent.closeAgent();
      }
    });

    frame.show();

    try
    {
      // If the lookup fails, ip stays null and getID returns "X10null".
      ip = InetAddress.getLocalHost().getHostAddress();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private char getHouseCode()
  {
    // The first character of the chosen entry, so "C" gives 'C'.
    return ((String)houseCombo.getSelectedItem()).charAt(0);
  }

  private int getUnitCode()
  {
    // Parses the chosen entry, so "16" gives 16.
    return Integer.parseInt((String)unitCombo.getSelectedItem());
  }

  private void sendX10(X10Event event)
  {
    // address the selected unit first, then send the function
    Transmitter t = x10;
    try
    {
      t.transmit(new AddressEvent(this, getHouseCode(), getUnitCode()));
      t.transmit(event);
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
  }

  private void updateColor()
  {
    int i;
    if(lit)
      i = (int)(2.55*brightness);
    else
      i = 0;
    frame.getContentPane().setBackground(new Color(i,i,i));
  }

  private void brighten()
  {
    // Sending On first means Brighter also switches the lamp on; each send is preceded by its own
    // address event.
    on();

    sendX10(new BrightEvent(this, getHouseCode(), 1, 22));
  }

  private void dim()
  {
    on();

    sendX10(new DimEvent(this, getHouseCode(), 1, 22));
  }

  private void on()
  {
    // on and off do not set lit themselves; lit changes only when the gateway reports the function
    // back through functionOn or functionOff.
    sendX10(new OnEvent(this, getHouseCode()));
  }

  private void off()
  {
    sendX10(new OffEvent(this, getHouseCode()));
  }

  public String getName()
  {
    return "X10";
  }

  public String getID()
  {
    return getName()+ip;
  }

  public String getIcon()
  {
    return "X10";
  }

  public void setAgent(GenericDeviceAgent agent)
  {
    this.agent = agent;
  }

  public void reactToButton(String name, boolean isRelease)
  {
    // isRelease is not consulted, and names other than the three buttons do nothing.
    if(name.equals("Brighter"))
      brighten();
    else
    if(name.equals("Dimmer"))
      dim();
    else
    if(name.equals("Power"))
    {
      // The toggle follows lit, which reflects the last On or Off reported by the gateway.
      if(lit)
        off();
      else
        on();
    }
  }

  public void reactToSlider(String name, int value)
  {
  }

  public String[] getFunctions()
  {
    return functions;
  }

  public String getHelpText(String name)
  {
    return (String)helpTable.get(name);
  }

  public ComponentAdvertisement getAdvertisement(String name)
  {
    return (ComponentAdvertisement)adTable.get(name);
  }

  public ComponentState getState(String name)
  {
    // Only Power reports the lit flag; other buttons always report not pressed.
    if(name.equals("Power"))
      return new ButtonState(true, lit);
    return new ButtonState(true, false);
  }

  public void shutDown()
  {
    // With no gateway, the method returns without decrementing the counter.
    if(x10==null)
      return;

    int c;
    synchronized(agentCountLock)
    {
      // The decrement and read happen together under the lock, so only the call that takes the
      // count to zero releases the gateway.
      c = --agentCount;
    }
    if(c==0)
    {
      try
      {
        x10.deallocate();
	// x10 is cleared only after deallocate succeeds; if it throws, the gateway stays set and the
	// next instance reuses it.
	x10 = null;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

	public void functionAllLightsOff(FunctionEvent event)
	{
	}

	public void functionAllLightsOn(FunctionEvent event)
	{
	}

	public void functionAllUnitsOff(FunctionEvent event)
	{
	}

	public void functionBright(FunctionEvent event)
	{
	}

	public void functionDim(FunctionEvent event)
	{
	}

	public void functionHailAcknowledge(FunctionEvent event)
	{
	}

	public void functionHailRequest(FunctionEvent event)
	{
	}

	public void functionOff(FunctionEvent event)
	{
          // The event's house and unit are not checked, so any Off the gateway hears clears lit in
          // every listening instance; agent must already be set.
          lit = false;
	  agent.changeState("Power", getState("Power"));
	}

	public void functionOn(FunctionEvent event)
	{
          // Sets lit in every listening instance on any On the gateway reports, then publishes the
          // Power state the same way as functionOff.
          lit = true;
	  agent.changeState("Power", getState("Power"));
	}

	public void functionPresetDim1(FunctionEvent event)
	{
	}

	public void functionPresetDim2(FunctionEvent event)
	{
	}

	public void functionStatusOff(FunctionEvent event)
	{
	}

	public void functionStatusOn(FunctionEvent event)
	{
	}

	public void functionStatusRequest(FunctionEvent event)
	{
	}

}
