/*
 * Owns the remote's single window. A CardLayout panel holds one card per page, and a Choice at the
 * bottom picks which card shows. idVector keeps each page's ID at the same index as its Choice
 * entry, so the selected index gives the name of the card to show. Closing the window ends the
 * whole program.
 */
package veldalio.awt.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;

public class RemoteDisplay
{
    private Frame frame;
    private Panel tabPanel;
    private Choice tabChoice;
    private Vector idVector;
    
    public RemoteDisplay()
    {
	frame = new Frame("Universal Remote");
	frame.setLayout(new BorderLayout());
	frame.setBackground(Color.lightGray);
	frame.setForeground(Color.black);
	tabPanel = new Panel(new CardLayout());
	frame.add(tabPanel);
	
	tabChoice = new Choice();   
	// The Choice stays disabled until the first page exists and is disabled again once the last
	// page is removed.
	tabChoice.setEnabled(false);
	tabChoice.addItemListener(new ItemListener()
	    {
		public void itemStateChanged(ItemEvent e)
		{
		    String id =
			(String)idVector.elementAt(tabChoice.getSelectedIndex());
		    ((CardLayout)tabPanel.getLayout()).show(tabPanel, id);
		}
	    });
	frame.add(tabChoice, "South");
	
	idVector = new Vector();
	
	frame.addWindowListener(new WindowAdapter()
	    {
		public void windowClosing(WindowEvent e)
		{
		    // Closing the window exits the JVM, which ends the agent as well.
		    System.exit(0);
		}
	    });
    }
    
    public void update()
    {
	// Invalidating before validating forces a fresh layout that includes components added since
	// the last one.
	frame.invalidate();
	frame.validate();
    }
    
    public RemotePage makePage(String tabLabel, String id)
    {
	// RemotePanel adds itself to tabPanel under id, which makes id the card name that the Choice
	// listener shows.
	RemotePanel panel = new RemotePanel(tabPanel, id);
	RemotePage page = new RemotePage(panel);
	tabChoice.add(tabLabel);
	idVector.addElement(id);
	tabChoice.setEnabled(true);
	return page;
    }

    public void removePage(RemotePage page)
    {
	// The page's card, Choice entry and ID stand at the same index, so the lists keep the same
	// length.
	int index = Arrays.asList(tabPanel.getComponents()).indexOf(page.getPanel());
	tabPanel.remove(index);
	idVector.removeElementAt(index);
	tabChoice.remove(index);
	if(idVector.size() == 0)
	    tabChoice.setEnabled(false);
	else
	    // The Choice and the CardLayout each pick another entry when the shown one goes; the card
	    // follows the Choice.
	    ((CardLayout)tabPanel.getLayout()).show(tabPanel,
		(String)idVector.elementAt(tabChoice.getSelectedIndex()));
	update();
    }
    
    public void open()
    {
	frame.setSize(240,300);
	frame.show();
    }
}
