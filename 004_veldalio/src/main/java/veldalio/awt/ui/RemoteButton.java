/*
 * Wraps an AWT Button in a RemoteComponent cell and copies the base class's text, lit and
 * clickable state onto the button. Text becomes the button label. Lit switches the background
 * between gray and yellow, and clickable enables or disables the button.
 */
package veldalio.awt.ui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;

public class RemoteButton extends RemoteComponent
{
    private Button button;
    private static Color normalColor = new Color(239, 239, 239); //button
       									//gray
    private static Color litColor = Color.yellow;

    public RemoteButton(Container parent, String functionName, int gridx, int gridy,
		 int gridwidth, int gridheight)
    {
	super(parent, functionName, gridx, gridy, gridwidth, gridheight);
	button = new Button(functionName);
	button.setBackground(normalColor);
	add(button);
    }

    public void setLit(boolean lit)
    {
	super.setLit(lit);
	button.setBackground(lit ? litColor : normalColor);
    }

    public void setText(String text)
    {
	super.setText(text);
	button.setLabel(text);
    }

    public void setClickable(boolean clickable)
    {
	super.setClickable(clickable);
	button.setEnabled(clickable);
    }

    public Button getButton()
    {
	return button;
    }
}
