/*
 * Cell with a centered caption label above a horizontal Scrollbar, both taking the parent's
 * colours. Text goes to the caption. Clickable and viewable are applied to both parts before the
 * base class updates the cell itself. Range and value are set by callers on the Scrollbar returned
 * by getSlider.
 */
package veldalio.awt.ui;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Scrollbar;

public class RemoteSlider extends RemoteComponent
{
    private Scrollbar slider;
    private Label label;

    public RemoteSlider(Container parent, String functionName,
			int gridx, int gridy,
			int gridwidth, int gridheight)
    {
	super(parent, functionName, gridx, gridy, gridwidth, gridheight);
	// Two rows and one column replace the base class's single-cell layout, so the caption sits
	// above the slider.
	setLayout(new GridLayout(2, 1));
	label = new Label("", Label.CENTER);
	label.setBackground(parent.getBackground());
	label.setForeground(parent.getForeground());
	add(label);
	slider = new Scrollbar(Scrollbar.HORIZONTAL);
	slider.setBackground(parent.getBackground());
	slider.setForeground(parent.getForeground());
	add(slider);
    }

    public void setText(String text)
    {
	super.setText(text);
	label.setText(text);
    }

    public void setClickable(boolean clickable)
    {
	slider.setEnabled(clickable);
	label.setEnabled(clickable);
	super.setClickable(clickable);
    }

    public void setViewable(boolean viewable)
    {
	label.setVisible(viewable);
	slider.setVisible(viewable);
	super.setViewable(viewable);
    }

    public Scrollbar getSlider()
    {
	return slider;
    }
}
