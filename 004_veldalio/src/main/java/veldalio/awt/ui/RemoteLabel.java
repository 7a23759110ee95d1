package veldalio.awt.ui;

import java.awt.Container;
import java.awt.Label;

public class RemoteLabel extends RemoteComponent
{
    private Label label;

    public RemoteLabel(Container parent, String functionName,
		       int gridx, int gridy,
		       int gridwidth, int gridheight)
    {
	super(parent, functionName, gridx, gridy, gridwidth, gridheight);
	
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
	// The new text may need another width, so the page is laid out again.
	getParent().validate();
    }
}
