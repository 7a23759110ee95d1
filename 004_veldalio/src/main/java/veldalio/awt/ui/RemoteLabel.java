package veldalio.awt.ui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Label;

public class RemoteLabel extends RemoteComponent
{
    private Label label;

    public RemoteLabel(Container parent, String functionName,
		       int gridx, int gridy,
		       int gridwidth, int gridheight)
    {
	super(parent, functionName, gridx, gridy, gridwidth, gridheight);
	
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.BOTH;
	constraints.gridx = gridx;
	constraints.gridy = gridy;
	constraints.gridwidth = gridwidth;
	constraints.gridheight = gridheight;
	// Adding again with new constraints replaces those set by the superclass, leaving this label
	// with zero weights.
	parent.add(this, constraints);
	
	label = new Label("", Label.CENTER);
	// Colors are copied from the parent so the label blends into the page.
	label.setBackground(parent.getBackground());
	label.setForeground(parent.getForeground());
	add(label);
    }

    public void setText(String text)
    {
	super.setText(text);
	label.setText(text);
    }
}
