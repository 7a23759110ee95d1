/*
 * A scrollable page that places remote widgets on an inner GridBagLayout panel. It keeps the
 * widgets in creation order in the children vector that AWTGUIManager.update walks. Each make
 * method builds a widget that adds itself to the inner panel, then records it. The constructor
 * adds the page to its parent under id, which is the card name when the parent uses CardLayout.
 */
package veldalio.awt.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.util.Vector;

public class RemotePanel extends ScrollPane
{
    private Container parent;
    private Panel child;
    private Vector children = new Vector(4);

    public RemotePanel(Container parent, String id)
    {
	// Scrollbars appear only when the grid outgrows the visible area.
	super(ScrollPane.SCROLLBARS_AS_NEEDED);
	// The inner panel must use GridBagLayout, because RemoteComponent casts its parent's layout to
	// that type.
	child = new Panel(new GridBagLayout());
	// A ScrollPane holds a single child, so every widget goes into this inner panel, not into the
	// pane.
	super.add(child);
	child.setBackground(new Color(178, 178, 178));
	parent.add(this, id);
    }

    RemoteButton makeButton(String functionName, int gridx, int gridy,
				int gridwidth, int gridheight)
    {
	RemoteButton b =
	    new RemoteButton(child, functionName, gridx, gridy,
			     gridwidth, gridheight);
	children.addElement(b);
	return b;
    }

    RemoteSlider makeSlider(String functionName, int gridx, int gridy,
			    int gridwidth, int gridheight)
    {
	RemoteSlider s =
	    new RemoteSlider(child, functionName, gridx, gridy,
			     gridwidth, gridheight);
	children.addElement(s);
	return s;
    }

    RemoteLabel makeLabel(String functionName, int gridx, int gridy,
			  int gridwidth, int gridheight)
    {
	RemoteLabel l =
	    new RemoteLabel(child, functionName, gridx, gridy,
			    gridwidth, gridheight);
	children.addElement(l);
	return l;
    }
    
    RemoteBlank makeBlank(int gridx, int gridy,
			  int gridwidth, int gridheight)
    {
	RemoteBlank b =
	    new RemoteBlank(child, gridx, gridy, gridwidth, gridheight);
	children.addElement(b);
	return b;
    }
    
    public RemoteImage makeImage(String functionName, int gridx, int gridy,
				 int gridwidth, int gridheight)
    {
	RemoteImage i =
	    new RemoteImage(child, functionName, gridx, gridy,
			    gridwidth, gridheight);
	children.addElement(i);
	return i;
    }
    
    Container getContents()
    {
	return child;
    }
    
    public Vector getChildren()
    {
	return children;
    }
}
