package veldalio.swt.ui;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/** 
 * This class the base abstract class of all remote components, that is,
 * a Macro, Device or a Function that appears within a Universal Remote Console Panel.
 * 
 * This visual component based on the Canvas object.
 * It registers to swt events.
 * 
 * Supported events handled internally:
 * 
 * PaintListener
 * MouseListener
 * 
 * Each UI component uses GridData complete with vertical and horizontal
 * span.
 */
abstract public class RemoteComponent extends Canvas
implements PaintListener, MouseListener {
	/**
	 * data is the layout data in effect. newData holds pending spans from setWidth, setHeight and
	 * swap, which only resize() copies into data.
	 */
	private GridData data;
	private GridData newData;
	private Image normalImage;
	private Image disabledImage;
	private Image litImage;
	private Image iconImage;
	private Vector clickListeners = new Vector();
	private SelectionListener editListener;
	private String text;
	private String helpText;
	private boolean clickable = true;
	private boolean lit = false;
	private boolean editing = false;
	private boolean viewable = true;
	private boolean highlighted = false;
	private boolean gridShowing = false;
	private int gridWidth;
	private int gridHeight;
	private String id;
	private ComponentResizer resizer;
	
	/**
	 * Construct a remote component with a particular function name.
	 */
	public RemoteComponent(Composite parent, String functionName) {
		this(parent, functionName, RemoteDisplay.GRID_SIZE, RemoteDisplay.GRID_SIZE);
	}
	
	public RemoteComponent(Composite parent, String id, int width, int height) {
		super(parent, SWT.NONE);
		this.id = id;
		gridWidth = width;
		gridHeight = height;
		data = new GridData(GridData.FILL_HORIZONTAL);
		newData = new GridData(GridData.FILL_HORIZONTAL);
		setLayoutData(data);
		setLayout(new FillLayout());
		// Images handed to the setters are disposed along with this control, so the control owns
		// them. Replacing an image through a setter does not dispose the old one.
		addDisposeListener(
			new DisposeListener() {
				public void widgetDisposed(DisposeEvent ev) {
					if (normalImage != null) {
						normalImage.dispose();
					}
					if (disabledImage != null) {
						disabledImage.dispose();
					}
					if (litImage != null) {
						litImage.dispose();
					}
					if (iconImage != null) {
						iconImage.dispose();
					}
				}
			}
		);
		addPaintListener(this);
		addMouseListener(this);
		// The resizer listens on this control itself until setClickSource moves it to another
		// control.
		resizer = new ComponentResizer(this, this);
	}
	
	/**
	 * Removes the listeners from the previous source before attaching to the new one. A null
	 * source leaves the resizer listening to nothing.
	 */
	protected void setClickSource(Control source) {
		resizer.setSource(source);
	}
	
	/**
	 * Set the normal image (e.g. shown when disabled as well).
	 */
	public void setImage(Image i) {
		normalImage = i;
	}
	
	/**
	 * Set the disabled image for this button.
	 */
	public void setDisabledImage(Image i) {
		disabledImage = i;
	}
	
	/**
	 * Get the disabled image for this button.
	 */
	public Image getDisabledImage() {
		return disabledImage;
	}
	
	/**
	 * Set the lit image (e.g. highlighted button).
	 */
	public void setLitImage(Image i) {
		litImage = i;
	}
	
	/**
	 * Get the lit image (e.g. highlighted button).
	 */
	public Image getLitImage() {
		return litImage;
	}
	
	/**
	 * Set the small icon image for this button.
	 */
	public void setIconImage(Image i) {
		iconImage = i;
	}
	
	/**
	 * Get the small icon image for this button.
	 */
	public Image getIconImage() {
		return iconImage;
	}
	
	/**
	 * Get the current image for this button.
	 */
	public Image getImage() {
		// In edit mode, lit and clickable are ignored, and only unviewable components show the
		// disabled image. Outside edit mode, disabled takes precedence over lit. Each case falls
		// back to normalImage when its own image is null.
		if (editing) {
			if (!viewable && disabledImage != null) {
				return disabledImage;
			} else {
				return normalImage;
			}
		} else {
			if (!clickable && disabledImage != null) {
				return disabledImage;
			} else if (lit && litImage != null) {
				return litImage;
			} else {
				return normalImage;
			}
		}
	}
	
	/**
	 * Set the button text to appear (if not image shown).
	 */
	public void setText(String t) {
		text = t;
	}
	
	/**
	 * Get the button text (if not image shown).
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Set the help text to appear (e.g. as a tooltip).
	 */
	public void setHelpText(String t) {
		helpText = t;
	}
	
	/**
	 * Get the help text (e.g. as a tooltip).
	 */
	public String getHelpText() {
		return helpText;
	}
	
	/**
	 * Attach a button click listener to this button control.
	 */
	public void addSelectionListener(SelectionListener listener) {
		clickListeners.addElement(listener);
	}
	
	/**
	 * Attach a button edit listener to this button control
	 * for use in edit mode.
	 */
	public void setEditListener(SelectionListener listener) {
		editListener = listener;
	}
	
	/**
	 * Set the grid size in horizontal and vertical spans.
	 */
	public void setGridSize(int width, int height) {
		gridWidth = width;
		gridHeight = height;
	}
	
	/**
	 * Compute the size of this platform-dependent widget.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = calcSize();
		// Any hint other than SWT.DEFAULT replaces the size derived from the grid.
		if (wHint != SWT.DEFAULT) size.x = wHint;
		if (hHint != SWT.DEFAULT) size.y = hHint;
		return size;
	}
	
	/**
	 * Compute the size of this control based on spans and grid sizes.
	 */
	public Point calcSize() {
		// Example with default spans of 1 and a 48x48 grid: 47 wide and 48 high. A horizontal span
		// of 2 gives 94 wide.
		int w = data.horizontalSpan * (gridWidth - 1);
		int h = data.verticalSpan * gridHeight;
		return new Point(w, h);
	}
	
	/**
	 * Set new horizontal span of this UI component.
	 */
	public void setWidth(int w) {
		// Takes effect only on the next resize(). getWidth reports this pending value, not the
		// displayed one.
		newData.horizontalSpan = w;
	}
	
	/**
	 * Get the horizontal span of this UI component.
	 */
	public int getWidth() {
		return newData.horizontalSpan;
	}
	
	/**
	 * Set the vertical span of this UI component.
	 */
	public void setHeight(int h) {
		newData.verticalSpan = h;
	}
	
	/**
	 * Get the vertical span of this UI component.
	 */
	public int getHeight() {
		return newData.verticalSpan;
	}
	
	/**
	 * Swap this component with another component and resize both.
	 */
	public void swap(RemoteComponent other) {
		// The other component's parent and pending spans are read before anything changes, so
		// neither value is lost by the exchange.
		Composite temp = other.getParent();
		GridData tempData = other.newData;
		
		other.setParent(getParent());
		setParent(temp);

		other.newData = newData;
		newData = tempData;
		resize();
		other.resize();
	}
	
	/**
	 * Set the clickablity. The button enabled state.
	 * If not clickable, then draw disables image.
	 */
	public void setClickable(boolean bClick) {
		clickable = bClick;
		redraw();
	}
	
	/**
	 * Is the button enabled (clickable) ?
	 */
	public boolean isClickable() {
		return clickable;
	}
			
	/**
	 * Set the button "illumination".
	 * If lit, then draw lit image.
	 */
	public void setLit(boolean bLit) {
		lit = bLit;
		redraw();
	}
	
	/**
	 * Is the button lit ?
	 */
	public boolean isLit() {
		return lit;
	}
	
	/**
	 * If editing, then render all components.
	 * If not, then cannot see unviewable components.
	 */
	public void setEditing(boolean bEdit) {
		editing = bEdit;
		// Edit mode always shows the control, so hidden components can still be toggled. Leaving
		// edit mode hides unviewable components and clears the highlight.
		if (editing) {
			setVisible(true);
		} else {
			setVisible(viewable);
			highlighted = false;
		}
		redraw();
	}
	
	/**
	 * Is the component in edit mode ?
	 */
	public boolean isEditing() {
		return editing;
	}
	
	/**
	 * If not viewable, then hide the component outside edit mode
	 * and draw the disabled image while editing.
	 */
	public void setViewable(boolean bView) {
		viewable = bView;
		if (editing) {
			setVisible(true);
		} else {
			setVisible(viewable);
		}
		redraw();
	}
	
	/**
	 * Is the button viewable ?
	 */
	public boolean isViewable() {
		return viewable;
	}
	
	/**
	 * If highlighted, then render with focus rect.
	 */
	public void setHighlighted(boolean bHigh) {
		highlighted = bHigh;
		redraw();
	}
	
	/**
	 * Is the button highlighted (have the focus) ?
	 */
	public boolean isHighlighted() {
		return highlighted;
	}
	
	/**
	 * Show the grid or not.
	 */
	public void setGridVisible(boolean bGrid) {
		gridShowing = bGrid;
		// In edit mode the outline is drawn anyway, so a grid change needs no repaint.
		if (!editing) {
			redraw();
		}
	}
	
	/**
	 * Is the grid shown ?
	 */
	public boolean isGridShowing() {
		return gridShowing;
	}
	
	abstract public void onPaint(PaintEvent pe); 
	
	/**
	 * Paint handler.
	 */
	public void paintControl(PaintEvent pe) {
		onPaint(pe);
		
		if (isHighlighted()) {
			GC gc = pe.gc;
			// The colour is created and disposed within each paint, so no colour resource outlives
			// the handler.
			Color focus = new Color(getDisplay(), 0, 0, 128);
			gc.setForeground(focus);
			gc.setLineWidth(2);
			gc.drawRectangle(2, 1, getSize().x-3, getSize().y-3);
			focus.dispose();
		}
		
		if (isEditing() || isGridShowing()) {
			// Draw the control rectangle itself.
			GC gc = pe.gc;
			gc.setForeground(getParent().getForeground());
			gc.setLineWidth(1);
			// A dotted outline marks a component that is hidden outside edit mode.
			gc.setLineStyle(isViewable() ? SWT.LINE_SOLID : SWT.LINE_DOT);
			gc.drawRectangle(0, 0, getSize().x-1, getSize().y-1);
		}
	}
	
	/**
	 * If in normal mode and clickable, let the click listeners know.
	 */
	public void mouseDown(MouseEvent me) {
		Event event = new Event();
		event.widget = this;
		event.x = me.x;
		event.y = me.y;
		SelectionEvent sevent = new SelectionEvent(event);
		// Nothing fires in edit mode or when the control is not clickable. Edit clicks go through
		// the resizer's mouseDown instead.
		if (editing) {
			return;
		}
		if (!clickable) {
			return;
		}
		Enumeration e = clickListeners.elements();
		while (e.hasMoreElements()) {
			SelectionListener listener = (SelectionListener) e.nextElement();
			listener.widgetSelected(sevent);
		}
	}
	
	public void mouseDoubleClick(MouseEvent me) {
	}
	
	public void mouseUp(MouseEvent me) {
	}
	
	/**
	 * Applies the pending spans and resizes this control. The parent then recomputes its preferred
	 * size, so the panel follows.
	 */
	public void resize() {
		data.horizontalSpan = newData.horizontalSpan;
		data.verticalSpan = newData.verticalSpan;
		setSize(calcSize());
		getParent().setSize(getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
		redraw();
	}
	
	/**
	 * Drag resizing in edit mode. Hovering within THRESHOLD (5) pixels of the right or bottom edge
	 * selects a resize cursor, and a press starts the drag. A press away from those edges counts
	 * as an edit click instead.
	 */
	private class ComponentResizer implements MouseListener, MouseMoveListener {
		private Control source;
		private RemoteComponent target;
		private static final int THRESHOLD = 5;
		private int currentCursor = SWT.NONE;
		private boolean dragging = false; 
		
		public ComponentResizer(Composite source, RemoteComponent target) {
			this.source = source;
			this.target = target;
			this.source.addMouseListener(this);
			this.source.addMouseMoveListener(this);
		}
		
		public void setSource(Control source) {
			if (this.source != null) {
				this.source.removeMouseListener(this);
				this.source.removeMouseMoveListener(this);
			}
			this.source = source;
			if (this.source != null) {
				this.source.addMouseListener(this);
				this.source.addMouseMoveListener(this);
			}
		}
		
		public void mouseMove(MouseEvent me) {
			if (dragging) {
				boolean isVertical = (currentCursor == SWT.CURSOR_SIZES)
						|| (currentCursor == SWT.CURSOR_SIZESE);
				boolean isHorizontal = (currentCursor == SWT.CURSOR_SIZEE)
						|| (currentCursor == SWT.CURSOR_SIZESE);
				boolean grid = false;
				if (isVertical) {
					int offset = me.y;
					// The pointer must move 15 pixels beyond the edge, or 15 inside it, to change
					// the span by one. For example, with a height of 48, y > 63 grows the span and
					// y < 33 shrinks it, unless it is 1.
					if (offset > (source.getSize().y+15)) {
						target.setHeight(target.getHeight()+1);
						grid = true;
					} else if (offset < (source.getSize().y-15) && target.getHeight() > 1) {
						target.setHeight(target.getHeight()-1);
						grid = true;
					}
				}
				if (isHorizontal) {
					int offset = me.x;
					if (offset > (source.getSize().x+15)) {
						target.setWidth(target.getWidth()+1);
						grid = true;
					} else if (offset < (source.getSize().x-15) && target.getWidth() > 1) {
						target.setWidth(target.getWidth()-1);
						grid = true;
					}
				}
				if (grid) {
					target.resize();
					// Ends the drag after one step, so each press changes a span by at most one
					// cell.
					mouseUp(me);
				}
				return;
			}
			boolean isSouth = south(me);
			boolean isEast = east(me);
			int cursor = SWT.NONE;
			// Outside edit mode the cursor stays at NONE, so a later drag changes no span.
			if (!editing) {
				cursor = SWT.NONE;
			} else if (isSouth && isEast) {
				cursor = SWT.CURSOR_SIZESE;
			} else if (isSouth) {
				cursor = SWT.CURSOR_SIZES;				
			} else if (isEast) {
				cursor = SWT.CURSOR_SIZEE;				
			}
			getShell().setCursor(getDisplay().getSystemCursor(cursor));
			currentCursor = cursor;
		}
		
		public void mouseUp(MouseEvent me) {
			dragging = false;
		}
		
		private boolean south(MouseEvent me) {
			return me.y > source.getSize().y - THRESHOLD;
		}
		
		private boolean east(MouseEvent me) {
			return me.x > source.getSize().x - THRESHOLD;
		}
		
		public void mouseDoubleClick(MouseEvent me) {
			// Toggles whether the target is shown once edit mode ends.
			if (editing) {
				target.setViewable(!target.isViewable());
			}
		}
		
		public void mouseDown(MouseEvent me) {
			dragging = true;
			// An edit click fires only when the press is not on a resize edge.
			if (currentCursor == SWT.NONE) {
				Event event = new Event();
				event.widget = target;
				event.x = me.x;
				event.y = me.y;
				SelectionEvent sevent = new SelectionEvent(event);
				if (editing && editListener != null) {
					editListener.widgetSelected(sevent);
				}
			}
		}
	}
	
	/**
	 * Get the function name (id) of this component.
	 */
	public String getFunctionName() {
		return id;
	}
}
