package veldalio.swt.ui;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import veldalio.PersistentLayout;

/**
 * A scrollable gui panel containing components laid out in a grid
 * of five columns.
 */
public class RemotePanel extends ScrolledComposite implements KeyListener {
	private GridLayout layout;
	private Composite parent;
	private Composite child;
	private Vector children = new Vector(4);
	private Vector rows = new Vector(4);

	/**
	 * Pixel size of one grid cell, passed to every component. Component widths and heights are
	 * counted in cells.
	 */
	private int gridWidth, gridHeight; // size of a grid cell

	private boolean editing = false;
	private RemoteComponent firstClicked = null;

	private static final int EDGE_THRESHOLD = 5;

	/**
	 * Creates a panel with default 
	 * size parameters.
	 */
	public RemotePanel(Composite parent) {
		this(parent, RemoteDisplay.GRID_SIZE, RemoteDisplay.GRID_SIZE);
	}

	/**
	 * Creates a panel with the given size parameters.
	 */
	public RemotePanel(Composite parent, int gridWidth, int gridHeight) {
		super(parent, SWT.NONE);
		this.parent = parent;
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;

		setLayout(new FillLayout());
		child = new Composite(this, SWT.NULL);
		setContent(child);
		setBackground(parent.getBackground());
		setForeground(parent.getForeground());
		child.setBackground(parent.getBackground());
		child.setForeground(parent.getForeground());

		layout = new GridLayout();
		// With no margins or spacing, adjacent cells touch, so a component's pixel size is its
		// cell count times the cell size.
		layout.marginHeight = layout.marginWidth = layout.verticalSpacing = layout.horizontalSpacing = 0;
		layout.numColumns = RemoteDisplay.NUM_COLUMNS;
		child.setLayout(layout);
	}

	/**
	 * Creates a blank composite with the correct internal layout and standard
	 * size.
	 */
	private Composite makeParent() {
		// Every component gets its own wrapper composite, and the wrapper is what the grid lays
		// out.
		Composite parent = new Composite(child, SWT.NONE);
		parent.setLayout(new FillLayout());
		parent.setBackground(this.getBackground());
		parent.setForeground(this.getForeground());
		return parent;
	}

	/**
	 * Completes the initialization of a component.
	 */
	private void initComponent(RemoteComponent component, int width, int height) {
		component.setWidth(width);
		component.setHeight(height);
		
		// the wrapping composite takes over the component's layout data
		component.getParent().setLayoutData(component.getLayoutData());
		
		component.setEditListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editClicked(e);
			}
		});
		component.addKeyListener(this);

		children.addElement(component);
		// The content is resized to its preferred size so the scrolled area grows with each added
		// component.
		child.setSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Enter/Exit GUI editing mode.
	 */
	void setEditing(boolean b) {
		// Any half-finished swap selection is dropped when switching modes.
		firstClicked = null;
		editing = b;
		for (int i = 0; i < children.size(); i++) {
			((RemoteComponent) children.elementAt(i)).setEditing(b);
		}
	}

	/**
	 * Show/Hide grid.
	 */
	void setGridVisible(boolean show) {
		for (int i = 0; i < children.size(); i++) {
			((RemoteComponent) children.elementAt(i)).setGridVisible(show);
		}
	}

	/**
	 * Define click action.
	 */
	final void editClicked(SelectionEvent e) {
		// In editing, clicks work in pairs. The first click selects; clicking the same component
		// again deselects; clicking a different one swaps the two. The Vector is updated too, so
		// its order stays equal to the visual order.
		RemoteComponent target = (RemoteComponent) e.getSource();
		target.setFocus();
		if (firstClicked == null) {
			// first click; do nothing except highlight
			firstClicked = target;
			target.setHighlighted(true);
		} else if (firstClicked == target) {
			// second click-same component; unhighlight
			firstClicked = null;
			target.setHighlighted(false);
		} else {
			// second click-different component; swap
			int i = children.indexOf(firstClicked);
			int j = children.indexOf(target);
			children.setElementAt(firstClicked, j);
			children.setElementAt(target, i);
			target.swap(firstClicked);
			firstClicked.setHighlighted(false);
			firstClicked = null;
		}
	}

	//----------------------
	// Component factories
	//----------------------

	RemoteButton makeButton(String functionName, int width, int height) {
		RemoteButton component = new RemoteButton(makeParent(), functionName, gridWidth, gridHeight);
		initComponent(component, width, height);
		return component;
	}

	RemoteSlider makeSlider(String functionName, int width, int height) {
		RemoteSlider component = new RemoteSlider(makeParent(), functionName, gridWidth, gridHeight);
		initComponent(component, width, height);
		return component;
	}

	RemoteLabel makeLabel(String functionName, int width, int height) {
		RemoteLabel component = new RemoteLabel(makeParent(), functionName, gridWidth, gridHeight);
		initComponent(component, width, height);
		return component;
	}

	RemoteImage makeImage(String functionName, int width, int height) {
		RemoteImage component = new RemoteImage(makeParent(), functionName, gridWidth, gridHeight);
		initComponent(component, width, height);
		return component;
	}

	RemoteBlank makeBlank(int width, int height) {
		RemoteBlank component = new RemoteBlank(makeParent(), gridWidth, gridHeight);
		initComponent(component, width, height);
		return component;
	}

	//---------------------
	// Getters
	//---------------------

	Composite getContents() {
		return child;
	}
	
	/**
	 * Return a Vector of RemoteComponents in the visual order within this panel.
	 */
	public Vector getComponents() {
		// Callers get the panel's live list, not a copy, and its order is the one getLayoutInfo()
		// uses.
		return children;
	}

	//-- Persistent Layout -----------------------------------------------------

	
	/**
	 * Returns a serializable Hashtable with functionName keys and 
	 * PersistentLayout values.
	 */
	public Hashtable getLayoutInfo() {
		// Positions come from list order, with each entry taking one slot of a 5-wide row whatever
		// its cell width. Example: index 7 gives x=2, y=1. Entries with the same function name
		// overwrite one another.
		Hashtable layout = new Hashtable();
		int x = 0;
		int y = 0;
		for (int i = 0; i < children.size(); i++) {
			RemoteComponent component = (RemoteComponent) children.elementAt(i);
			if (!(component instanceof RemoteBlank)) {
				PersistentLayout info = new PersistentLayout();
				info.viewable = component.isViewable();
				info.x = x;
				info.y = y;
				info.width = component.getWidth();
				info.height = component.getHeight();
				layout.put(component.getFunctionName(), info);
			}
			// blanks take up a grid position too
			if (++x >= RemoteDisplay.NUM_COLUMNS) {
				x = 0;
				y++;
			}
		}
		return layout;
	}
	
	//-- Keyboard --------------------------------------------------------------
	
	/**
	 * Required by KeyListener. Ignores presses.
	 */
	public void keyPressed(KeyEvent e) {
		// do nothing
	}

	/**
	 * Size the selected component with the left and right arrow keys;
	 * Enter toggles its visibility.
	 */
	public void keyReleased(KeyEvent e) {
		// Key handling only applies to the component selected by a first edit click.
		RemoteComponent component = firstClicked;
		if (component == null) {
			return;
		}
		int width = component.getWidth();
		int height = component.getHeight();
		if (e.keyCode == SWT.ARROW_LEFT) {
			width = width - 1;
		} else if (e.keyCode == SWT.ARROW_RIGHT) {
			width = width + 1;
		} else if ((e.keyCode == '\n') || (e.keyCode == '\r')) {
			// toggle visibility
			component.setViewable(!component.isViewable());
			return;
		}
		// Width never drops below 1 cell. Height is never changed by keys.
		if ((width <= 0) || (height <= 0)) {
			return; // ignore non-positive sizes
		}
		component.setWidth(width);
		component.setHeight(height);
		component.resize();
	}
	
}
