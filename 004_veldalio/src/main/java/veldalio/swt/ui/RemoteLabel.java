/*
 * Shows text through an SWT Label placed inside this component, so the label paints itself and
 * this component's own onPaint draws nothing. The constructor registers this component as the
 * label's mouse and paint listener and makes the label the click source, so clicks on the text
 * reach the component. Mode setters pass the flag to the superclass and then redraw the label;
 * setViewable instead swaps the label's foreground between the parent's color and a gray.
 */
package veldalio.swt.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A component that displays a label.
 */
public class RemoteLabel extends RemoteComponent {
	private Label label;
	private Color normalColor;
	private Color disabledColor;
	
	/**
	 * Create a new component.
	 */
	public RemoteLabel(Composite parent, String functionName, int width, int height) {
		super(parent, functionName, width, height);
		this.normalColor = parent.getForeground();
		// This gray is owned here and freed in the dispose listener below; normalColor belongs to
		// the parent and is not disposed.
		this.disabledColor = new Color(getDisplay(), 128, 128, 128);
		
		label = new Label(this, SWT.NONE);
		label.setAlignment(SWT.CENTER);
		label.setBackground(parent.getBackground());
		label.setForeground(parent.getForeground());
		label.addMouseListener(this);
		label.addPaintListener(this);
		super.setClickSource(label);
		redraw();
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (label != null) {
					label.dispose();
				}
				disabledColor.dispose();
			}
			
		});
	}

	/** 
	 * Set the label text.
	 */
	public void setText(String label) {
		super.setText(label);
		this.label.setText(label);
	}
	
	/**
	 * Overridden from super.
	 */
	public void setEditing(boolean b) {
		super.setEditing(b);
		label.redraw();
	}
	
	/**
	 * Overridden from super.
	 */
	public void setHighlighted(boolean b) {
		super.setHighlighted(b);
		label.redraw();
	}

	/**
	 * Overridden from super.
	 */
	public void setViewable(boolean b) {
		super.setViewable(b);
		// The label stays on screen when not viewable; only its text turns gray.
		label.setForeground(b ? normalColor : disabledColor);
	}
	
	/**
	 * Overridden from super.
	 */
	public void setGridVisible(boolean b) {
		super.setGridVisible(b);
		label.redraw();
	}

	//--------------------
	// Component
	//--------------------
	
	public void onPaint(PaintEvent e) {
		/* Do nothing. The label paints itself. */
	}
	
}
