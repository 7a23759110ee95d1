/*
 * Stacks a centered Label above an SWT Slider in a one-column GridLayout, each filling its cell,
 * and forwards mouse events from both to this component. Text and image go to the superclass and
 * to the label. Editing mode disables the slider, clickable mode enables it, and setViewable grays
 * the label and hides the slider. On disposal the child widgets and the gray color created here
 * are released.
 */
package veldalio.swt.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;

/**
 * A component that displays a slider.
 */
public class RemoteSlider extends RemoteComponent {
	private Slider slider;
	private Label label;
	private Color enabledColor;
	private Color disabledColor;
	
	/**
	 * Create a new component.
	 */
	public RemoteSlider(Composite parent, String functionName, int width, int height) {
		super(parent, functionName, width, height);
		super.setLayout(new GridLayout(1, true));
		this.enabledColor = parent.getForeground();
		// Created per instance and disposed by the dispose listener; enabledColor is the parent's
		// and stays undisposed.
		this.disabledColor = new Color(getDisplay(), 128, 128, 128);
		
		label = new Label(this, SWT.CENTER);
		label.setBackground(parent.getBackground());
		label.setForeground(parent.getForeground());
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		label.addMouseListener(this);
		slider = new Slider(this, SWT.PUSH);
		slider.setLayoutData(new GridData(GridData.FILL_BOTH));
		slider.addMouseListener(this);
		
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (slider != null) {
					slider.dispose();
				}
				if (label != null) {
					label.dispose();
				}
				disabledColor.dispose();
			}
		
		});
	}

	//--------------------
	// Component
	//--------------------
	
	public void onPaint(PaintEvent e) {
		GC gc = e.gc;
		// Clears the whole area with the parent's background before asking both child widgets to
		// repaint.
		gc.setBackground(getParent().getBackground());
		Point size = getSize();
		gc.fillRectangle(0, 0, size.x, size.y);
		this.slider.redraw();
		this.label.redraw();
	}
	
	/** Set the image. */
	public void setImage(Image image) {
		super.setImage(image);
		label.setImage(image);
	}

	/** Set the label text. */
	public void setText(String label) {
		super.setText(label);
		this.label.setText(label);
	}
	
	/** Enter/Exit Normal running mode. */
	public void setClickable(boolean b) {
		// setClickable and setEditing both set the slider's enabled state, so whichever is called
		// last decides it; for example, setEditing(true) followed by setClickable(true) leaves the
		// slider enabled.
		slider.setEnabled(b);
		super.setClickable(b);
	}

	/** Enter/Exit GUI editing mode. */
	public void setEditing(boolean b) {
		slider.setEnabled(!b);
		super.setEditing(b);
	}
	
	//--------------------
	// Component
	//--------------------
	
	/** Set visibility. */
	public void setViewable(boolean b) {
		this.label.setForeground(b ? enabledColor : disabledColor);
		// The slider is hidden outright, while the label stays visible and only changes color.
		this.slider.setVisible(b);
		super.setViewable(b);
	}

	/**
	 * Return the slider widget.
	 */
	public Slider getSlider() {
		return slider;
	}

}
