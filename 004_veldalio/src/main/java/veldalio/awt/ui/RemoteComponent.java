/*
 * Base cell for every remote widget. It is a Panel that places itself in its parent with
 * GridBagLayout at the given grid position and span. It holds the function name, text, help text,
 * and the clickable, viewable and lit flags that subclasses extend. The parent's layout must be a
 * GridBagLayout, or the cast in the constructor fails.
 */
package veldalio.awt.ui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Vector;

public abstract class RemoteComponent extends Panel
{
    private String id;
    private GridBagConstraints constraints;
    private String text = "";
    private String helpText;
    private Vector clickListeners;
    private boolean clickable = true;
    private boolean viewable = true;
    private boolean lit = false;
    private Container parent;
    

    public RemoteComponent(Container parent, String functionName,
			   int gridx, int gridy,
			   int gridwidth, int gridheight)
    {
	// A single-cell GridLayout lets the one wrapped widget fill the whole cell.
	super(new GridLayout());
	id = functionName;
	this.parent = parent;
	constraints = new GridBagConstraints();
	// Filling both ways with equal weights of 1.0 makes the cells share all the page's free space
	// in both directions.
	constraints.fill = GridBagConstraints.BOTH;
	constraints.gridx = gridx;
	constraints.gridy = gridy;
	constraints.gridwidth = gridwidth;
	constraints.gridheight = gridheight;
	constraints.weightx = constraints.weighty = 1.0;
	((GridBagLayout)parent.getLayout()).setConstraints(this, constraints);
	parent.add(this);
    }

    public void setText(String text)
    {
	this.text = text;
    }
    
    public String getText()
    {
	return text;
    }

    public void setHelpText(String helpText)
    {
	this.helpText = helpText;
    }

    public String getHelpText()
    {
	return helpText;
    }
    
    public void setGridWidth(int gridwidth)
    {
	constraints.gridwidth = gridwidth;
	resize();
    }
    
    public int getGridWidth()
    {
	return constraints.gridwidth;
    }

    public void setGridHeight(int gridheight)
    {
	constraints.gridheight = gridheight;
	resize();
    }

    public int getGridHeight()
    {
	return constraints.gridheight;
    }

    public void setClickable(boolean clickable)
    {
	this.clickable = clickable;
	setEnabled(this.clickable);
    }

    public boolean isClickable()
    {
	return clickable;
    }
    
    public void setViewable(boolean viewable)
    {
	this.viewable = viewable;
	setVisible(this.viewable);
    }

    public boolean isViewable()
    {
	return this.viewable;
    }

    public void setLit(boolean lit)
    {
	this.lit = lit;
    }

    public boolean isLit()
    {
	return this.lit;
    }

    public String getFunctionName()
    {
	return id;
    }
    
    private void resize()
    {
	// GridBagLayout keeps its own copy of a component's constraints. Changing the field alone has
	// no effect, so the cell is removed and added again with the updated constraints.
	parent.remove(this);
	parent.add(this, constraints);
    }
}
