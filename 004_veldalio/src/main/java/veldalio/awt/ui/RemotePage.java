/*
 * Per-device handle over a RemotePanel. Each make method forwards to the panel, which creates the
 * widget in its grid and records it as a child. The shorter overloads fill in default spans: one
 * cell by one for blanks, buttons, labels and images, and five cells wide by one high for sliders.
 * Text given to setText is only stored; nothing in this class reads it.
 */
package veldalio.awt.ui;

public class RemotePage
{
    private RemotePanel panel;
    private String label;
    private boolean enabled = true;

    public RemotePage(RemotePanel panel)
    {
	this.panel = panel;
    }
    
    public RemotePanel getPanel()
    {
	return panel;
    }
    
    public void setText(String text)
    {
	this.label = text;
    }

    public RemoteBlank makeBlank(int gridx, int gridy)
    {
	return makeBlank(gridx, gridy, 1, 1);
    }
    
    public RemoteBlank makeBlank(int gridx, int gridy,
				 int gridwidth, int gridheight)
    {
	return panel.makeBlank(gridx, gridy, gridwidth, gridheight);
    }
    
    public RemoteSlider makeSlider(String functionName, int gridx, int gridy)
    {
	// For example, makeSlider("Volume", 0, 2) covers grid columns 0 through 4 on row 2.
	return makeSlider(functionName, gridx, gridy, 5, 1);
    }      
    
    public RemoteSlider makeSlider(String functionName, int gridx, int gridy,
				   int gridwidth, int gridheight)
    {
	return panel.makeSlider(functionName, gridx, gridy,
				gridwidth, gridheight);
    }

    public RemoteButton makeButton(String functionName, int gridx, int gridy)
    {
	return makeButton(functionName, gridx, gridy, 1, 1);
    }

    public RemoteButton makeButton(String functionName, int gridx, int gridy,
				   int gridwidth, int gridheight)
    {
	return panel.makeButton(functionName, gridx, gridy,
				gridwidth, gridheight);
    }
    
    public RemoteLabel makeLabel(String functionName, int gridx, int gridy)
    {
	return makeLabel(functionName, gridx, gridy, 1, 1);
    }

    public RemoteLabel makeLabel(String functionName, int gridx, int gridy,
				 int gridwidth, int gridheight)
    {
	return panel.makeLabel(functionName, gridx, gridy,
			       gridwidth, gridheight);
    }
    
    public RemoteImage makeImage(String functionName, int gridx, int gridy)
    {
	return makeImage(functionName, gridx, gridy, 1, 1);
    }
    
    public RemoteImage makeImage(String functionName, int gridx, int gridy,
				 int gridwidth, int gridheight)
    {
	return panel.makeImage(functionName, gridx, gridy,
			       gridwidth, gridheight);
    }
}
