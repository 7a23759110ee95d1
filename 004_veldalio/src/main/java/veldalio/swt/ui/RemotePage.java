package veldalio.swt.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;

/**
 * Represents a tab in a CTabFolder.
 * Referenced by RemoteHelp.
 */
public class RemotePage {
	private RemotePanel panel;
	private CTabItem tab;
	private CTabFolder parent;
	private String label;
	private Image image;

	/**
	 * Create a new page.
	 */
	public RemotePage(RemotePanel panel, CTabItem tab) {
		this.panel = panel;
		// The tab must be non-null here, since its folder is kept for recreating the tab in
		// show().
		this.tab = tab;
		this.parent = tab.getParent();
	}
	
	/**
	 * Return the gui tab.
	 */
	public CTabItem getTab() {
		return tab;
	}
	
	/**
	 * Return the gui panel.
	 */
	public RemotePanel getPanel() {
		return panel;
	}
	
	/**
	 * Set the tab label.
	 */
	public void setText(String label) {
		// The text and image are remembered even while hidden, so show() can reapply them to a new
		// tab.
		this.label = label;
		if (tab != null) {
			tab.setText(label);
		}
	}

	/**
	 * Set the tab image.
	 */
	public void setImage(Image image) {
		this.image = image;
		if (tab != null) {
			tab.setImage(image);
		}
	}

	/**
	 * Make a blank 1x1 component effectively adding empty space to the page.
	 */
	public RemoteBlank makeBlank() {
		return makeBlank(1, 1);
	}
	
	/**
	 * Make a blank component effectively adding empty space to the page.
	 * @param width the width (horizontal gridcells)
	 * @param height the height (vertical gridcells)
	 */
	public RemoteBlank makeBlank(int width, int height) {
		return panel.makeBlank(width, height);
	}
	
	/**
	 * Make a new slider widget associated with the given functionName.
	 * @param functionName the functionName.
	 */
	public RemoteSlider makeSlider(String functionName) {
		// The default width of 5 cells spans a full row of the panel's five-column grid.
		return makeSlider(functionName, RemoteDisplay.NUM_COLUMNS, 1);
	}
	
	/**
	 * Make a new slider widget associated with the given functionName.
	 * @param functionName the functionName.
	 * @param width the width (horizontal gridcells)
	 * @param height the height (vertical gridcells)
	 */
	public RemoteSlider makeSlider(String functionName, int width, int height) {
		return panel.makeSlider(functionName, width, height);
	}
	
	/**
	 * Make a new button widget associated with the given functionName.
	 * @param functionName the functionName.
	 */
	public RemoteButton makeButton(String functionName) {
		return makeButton(functionName, 1, 1);
	}
	
	/**
	 * Make a new button widget associated with the given functionName.
	 * @param functionName the functionName.
	 * @param width the width (horizontal gridcells)
	 * @param height the height (vertical gridcells)
	 */
	public RemoteButton makeButton(String functionName, int width, int height) {
		return panel.makeButton(functionName, width, height);
	}

	/**
	 * Make a new label widget associated with the given functionName.
	 * @param functionName the functionName.
	 */
	public RemoteLabel makeLabel(String functionName) {
		return makeLabel(functionName, 1, 1);
	}
	
	/**
	 * Make a new label widget associated with the given functionName.
	 * @param functionName the functionName.
	 * @param width the width (horizontal gridcells)
	 * @param height the height (vertical gridcells)
	 */
	public RemoteLabel makeLabel(String functionName, int width, int height) {
		return panel.makeLabel(functionName, width, height);
	}

	/**
	 * Make a new image widget associated with the given functionName.
	 * @param functionName the functionName.
	 */
	public RemoteImage makeImage(String functionName) {
		return makeImage(functionName, 1, 1);
	}
	
	/**
	 * Make a new image widget associated with the given functionName.
	 * @param functionName the functionName.
	 * @param width the width (horizontal gridcells)
	 * @param height the height (vertical gridcells)
	 */
	public RemoteImage makeImage(String functionName, int width, int height) {
		return panel.makeImage(functionName, width, height);
	}

	/**
	 * Hide the page from display.
	 */
	public void hide() {
		// The page counts as hidden exactly when tab is null, so hide() and show() are no-ops when
		// repeated.
		if (tab == null) {
			return;
		}
		// The panel is detached first and is not disposed, so a later show() can reattach it to a
		// fresh tab.
		tab.setControl(null);
		tab.dispose();
		tab = null;
	}
	
	/**
	 * Show the page.
	 */
	public void show() {
		if (tab != null) {
			return;
		}
		// A new tab is appended to the folder, so a re-shown page can appear in a different
		// position than before.
		tab = new CTabItem(parent, SWT.BORDER);
		tab.setControl(panel);
		if (label != null) {
			tab.setText(label);
		}
		if (image != null) {
			tab.setImage(image);
		}
	}
	
	/**
	 * If the given argument is true show the page, otherwise hide it.
	 */
	public void show(boolean b) {
		if (b) {
			show();
		} else {
			hide();
		}
	}
	
	/**
	 * Disposes the page and any tab associated with it.
	 */
	public void dispose() {
		// Disposing the page also disposes its panel, so a disposed page cannot be shown again.
		if (tab != null) {
			tab.dispose();
		}
		panel.dispose();
	}
	
	/**
	 * Return true if this page is showing.
	 */
	public boolean isShowing() {
		return (tab != null);
	}
	
	/**
	 * Create a new help page for this page.
	 */
	public RemotePanel makeHelpPage() {
		return RemoteHelp.makePageHelp(parent, this);
	}
}
