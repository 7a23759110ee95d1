package veldalio.swt.ui;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import veldalio.VeldaLioConstants;

/**
 * This is the main GUI of the universal remote. It is designed so that only one instance of this class should exist. It maintains references to all of the devices that are in range.
 */
public class RemoteDisplay {

    /**
     * The SWT display this UI creates for itself; open() runs the event loop on it.
     */
    private Display display;

    private Shell shell;

    private Shell messageShell;

    private CTabFolder tabs;

    private RemotePanel buttonPanel;

    /**
     * Holds only the device pages; the help tabs and the no-device tab are never added here.
     */
    private Vector<RemotePage> pages = new Vector<RemotePage>(4);

    private boolean helpShowing = false;

    private boolean editing = false;

    private boolean gridShowing = false;

    private boolean noDeviceShowing = false;

    private RemotePage helpDevice;

    private RemotePage helpMain;

    private Image helpImage;

    private Image warningImage;

    private RemoteButton upButton;

    private RemoteButton downButton;

    private RemoteButton helpButton;

    private RemoteButton gridButton;

    private RemoteButton editButton;

    /**
     * The tab index that was selected when help opened, used to reselect it when help closes.
     */
    private int currentPage = 0;

    private Color background;

    private Color foreground;

    private Runnable closingRunnable = null;

    /**
     * Cache of images keyed by file path, filled by loadImage.
     */
    private Hashtable images;

    private RemotePage noDevicePage = null;

    /**
     * Size of one grid cell in pixels; scroll steps, the button panel and the window size are all
     * based on it.
     */
    static final int GRID_SIZE = 48;

    static final int NUM_COLUMNS = 5;

    /**
     * Creates a single RemoteDisplay.
     */
    public RemoteDisplay() {
        display = new Display();
        shell = new Shell(display, SWT.DIALOG_TRIM);
        shell.setText("Universal Remote");

        background = new Color(display, 178, 178, 178);
        shell.setBackground(background);

        // Remove space around tabs, and use a single column
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.numColumns = 1;
        shell.setLayout(layout);

        // This composite holds the tab folder
        Composite outerTabs = new Composite(shell, SWT.NONE);
        outerTabs.setBackground(shell.getBackground());
        outerTabs.setForeground(shell.getForeground());
        outerTabs.setLayout(new FillLayout(SWT.VERTICAL));
        outerTabs.setLayoutData(new GridData(GridData.FILL_BOTH));

        // This is the actual tab folder.
        tabs = new CTabFolder(outerTabs, SWT.BORDER | SWT.FLAT);
        // With one percentage of 100, the selected tab shades from the lighter grey into the
        // background over its full height.
        tabs.setSelectionBackground(new Color[] {
                new Color(display, 219, 219, 219), background }, new int[] { 100 });
        tabs.setBackground(shell.getBackground());
        tabs.setForeground(shell.getForeground());
        tabs.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Switching tabs reapplies the grid setting to the newly selected tab, so the grid
                // state follows whichever tab is showing.
                resizeComponents();
            }
        });

        // This holds the control buttons
        buttonPanel = new RemotePanel(shell, GRID_SIZE, 14 * GRID_SIZE / 16);
        buttonPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridData data = new GridData();
        data.verticalAlignment = GridData.END;
        buttonPanel.setLayoutData(data);

        // Create the five control buttons.
        images = new Hashtable();
        upButton = buttonPanel.makeButton("_scroll_up", 1, 1);
        upButton.setImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/scroll-up.png"));
        upButton.setDisabledImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/blank.png"));
        downButton = buttonPanel.makeButton("_scroll_down", 1, 1);
        downButton.setImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/scroll-down.png"));
        downButton.setDisabledImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/blank.png"));
        gridButton = buttonPanel.makeButton("_toggle_grid", 1, 1);
        gridButton.setImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/grid.png"));
        gridButton.setLitImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/grid-lit.png"));
        gridButton.setDisabledImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/grid-disabled.png"));
        editButton = buttonPanel.makeButton("_toggle_edit", 1, 1);
        editButton.setImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/edit.png"));
        editButton.setLitImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/edit-lit.png"));
        editButton.setDisabledImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/edit-disabled.png"));
        helpButton = buttonPanel.makeButton("_toggle_help", 1, 1);
        helpButton.setImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/help.png"));
        helpButton.setLitImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/help-lit.png"));
        helpButton.setDisabledImage(loadImage(VeldaLioConstants.path
                + "pics/buttons/help-disabled.png"));

        // Add callbacks to the buttons
        upButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The up button moves the contents down by three cells, 3 * 48 = 144 pixels.
                scroll(GRID_SIZE * 3);
            }
        });
        downButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                scroll(-GRID_SIZE * 3);
            }
        });
        gridButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                toggleGrid();
            }
        });
        helpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                toggleHelp();
            }
        });
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                toggleEdit();
            }
        });

        // Preload some images
        helpImage = loadImage(VeldaLioConstants.path + "pics/icons/help.png");
        warningImage = loadImage(VeldaLioConstants.path
                + "pics/icons/warning.png");
    }

    /**
     * Scrolls the current panel by the specified number of pixels in the specified direction.
     * @param amount In pixels. Positive is up and negative is down.
     */
    final void scroll(int amount) {
        // Expects a selected tab. updateButtons makes the scroll buttons unclickable when no tab
        // is selected.
        RemotePanel thePanel = (RemotePanel) tabs.getSelection().getControl();
        Control theControl = thePanel.getContents();
        int x = theControl.getLocation().x;
        int y = theControl.getLocation().y + amount;
        // The top offset must stay between minus the contents height and 0. A step that would pass
        // either end is dropped entirely rather than clamped. For example, with a height of 300 at
        // y = -288, a step of -144 would reach -432 and is ignored.
        if (y > 0 || y < -theControl.getSize().y) {
            return;
        }
        theControl.setLocation(x, y);
        updateButtons();
    }

    /**
     * Updates the state of the control buttons (based on the number of pixels available to scroll) and disable/enable buttons when edit or help mode is enabled.
     */
    private void updateButtons() {
        RemotePanel thePanel = null;
        if (tabs.getSelection() != null) {
            thePanel = (RemotePanel) tabs.getSelection().getControl();
        }
        if (thePanel == null) {
            upButton.setClickable(false);
            downButton.setClickable(false);
            editButton.setClickable(false);
            gridButton.setClickable(false);
            helpButton.setClickable(false);
            return;
        }
        Control theControl = thePanel.getContents();
        // Up is available whenever the contents are offset from the top.
        upButton.setClickable(theControl.getLocation().y != 0);
        // Down is available while the bottom edge is more than 4 * 48 = 192 pixels below the top.
        // A height of 400 at y = -144 gives 256, so down stays on; at y = -288 it gives 112, so
        // down turns off.
        downButton.setClickable(theControl.getSize().y
                + theControl.getLocation().y > GRID_SIZE * (NUM_COLUMNS - 1));
        // Edit is off during help and on the no-device page. Grid is also off while editing. Help
        // is off only on the no-device page.
        editButton.setClickable(!helpShowing && !noDeviceShowing);
        gridButton.setClickable(!helpShowing && !noDeviceShowing && !editing);
        helpButton.setClickable(!noDeviceShowing);
    }

    /**
     * Resizes all of the components in the current tab, and loops through all of the components in that tab. After it has resized all of the components, it calls updateButtons().
     */
    public void resizeComponents() {
        RemotePanel thePanel = null;
        if (tabs.getSelection() != null) {
            thePanel = (RemotePanel) tabs.getSelection().getControl();
        }
        if (thePanel == null) {
            upButton.setClickable(false);
            downButton.setClickable(false);
            editButton.setClickable(false);
            gridButton.setClickable(false);
            helpButton.setClickable(false);
            return;
        }
        Vector components = thePanel.getComponents();
        for (int i = 0; i < components.size(); i++) {
            RemoteComponent aComponent = (RemoteComponent) components.elementAt(i);
            // Blank components are not resized, but they still receive the grid setting.
            if (!(aComponent instanceof RemoteBlank)) {
                aComponent.resize();
            }
            aComponent.setGridVisible(gridShowing);
        }
        updateButtons();
    }

    /**
     * If the help page is not showing, this method replaces the current page with a help page describing all of the options on that page. If the help page is showing, this hides that page and shows the current page.
     */
    final void toggleHelp() {
        if (helpShowing) {
            // Show all pages again
            for (int i = 0; i < pages.size(); i++) {
                pages.elementAt(i).show();
            }
            if (noDevicePage != null) {
                noDevicePage.show();
            }
            // The selection is set while the help tabs still exist, so the index counts them. It
            // adds 2 when the main help tab exists and there is no no-device page, otherwise 1.
            // The help tabs are disposed only after this.
            tabs.setSelection(currentPage
                                      + ((helpMain != null && noDevicePage == null) ? 2
                                              : 1));
            if (helpDevice != null) {
                helpDevice.dispose();
            }
            if (helpMain != null) {
                helpMain.dispose();
            }
        } else {
            // The selected tab index is also used as an index into pages, so the device tabs must
            // come first and in the same order as pages.
            currentPage = tabs.getSelectionIndex();
            helpMain = null;
            helpDevice = null;

            // Add the help page for the current tab
            CTabItem theItem = new CTabItem(tabs, SWT.NONE);
            RemotePage theRemote = pages.elementAt(currentPage);
            RemotePanel theHelp;
            // In edit mode the help shows the editing instructions instead of the device's own
            // help, and no second help tab is added.
            if (editing) {
                theHelp = RemoteHelp.makeEditHelp(tabs, this);
            } else {
                theHelp = theRemote.makeHelpPage();
            }
            theItem.setControl(theHelp);
            helpDevice = new RemotePage(theHelp, theItem);
            helpDevice.setText(editing ? "Editing Help"
                    : theRemote.getTab().getText());
            helpDevice.setImage(helpImage);

            // Add another help page
            if (!editing) {
                theHelp = RemoteHelp.makeMainHelp(tabs, this);
                theItem = new CTabItem(tabs, SWT.NONE);
                theItem.setControl(theHelp);
                helpMain = new RemotePage(theHelp, theItem);
                helpMain.setText("Help");
                helpMain.setImage(helpImage);
            } else {
                helpMain = null;
            }

            // Actual hiding of the tabs
            for (int i = 0; i < pages.size(); i++) {
                pages.elementAt(i).hide();
            }
        }
        // Flipped after both branches, so each branch reads the state from before the toggle.
        helpShowing = !helpShowing;
        editButton.setClickable(!helpShowing);
        gridButton.setClickable(!helpShowing && !editing);
        helpButton.setLit(helpShowing);
        resizeComponents();
    }

    /**
     * Toggles edit mode on the current tab.
     */
    final void toggleEdit() {
        // The edit flag is global, but only the panel of the selected tab is told about it.
        editing = !editing;
        ((RemotePanel) tabs.getSelection().getControl()).setEditing(editing);
        gridButton.setClickable(!editing);
        editButton.setLit(editing);
    }

    /**
     * Toggles the visibility of the grid on the current tab.
     */
    final void toggleGrid() {
        gridShowing = !gridShowing;
        ((RemotePanel) tabs.getSelection().getControl())
                .setGridVisible(gridShowing);
        gridButton.setLit(gridShowing);
    }

    /**
     * Shows the page telling the user that no devices are in range.
     */
    private void showNoDevicePage() {
        // The warning tab is added last and selected. Its flag turns off the edit and grid
        // buttons.
        CTabItem theItem = new CTabItem(tabs, SWT.NONE);
        RemotePanel warningPage = RemoteHelp.makeNoDevicePage(tabs, this);
        theItem.setControl(warningPage);
        noDevicePage = new RemotePage(warningPage, theItem);
        noDevicePage.setText("No Devices In Range");
        noDevicePage.setImage(warningImage);
        tabs.setSelection(theItem);
        noDeviceShowing = true;
    }

    /**
     * Returns the SWT Shell that holds this entire UI.
     * @return The SWT Shell that holds this UI.
     * @see org.eclipse.swt.widgets.Shell
     */
    public Shell getShell() {
        return shell;
    }

    /**
     * Creates a page with the default grid size.
     * @see #makePage(int, int)
     */
    public RemotePage makePage() {
        // Each cell is 48 by 48 pixels.
        return makePage(GRID_SIZE, GRID_SIZE);
    }

    /**
     * Creates a page with the specified grid size.
     * @param gridWidth Number of pixels between the edges of two neighboring buttons in the grid.
     * @param gridHeight Number of pixels between the edges of two neighboring buttons in the grid.
     */
    public RemotePage makePage(int gridWidth, int gridHeight) {
        CTabItem theItem = new CTabItem(tabs, SWT.NONE);
        RemotePanel thePanel = new RemotePanel(tabs, gridWidth, gridHeight);
        theItem.setControl(thePanel);
        RemotePage thePage = new RemotePage(thePanel, theItem);
        pages.addElement(thePage);

        // The first device page replaces the no-device tab.
        if (noDeviceShowing) {
            noDevicePage.dispose();
            noDevicePage = null;
            noDeviceShowing = false;
        }

        // Put the remote in the correct mode
        if (helpShowing) {
            thePage.hide();
        } else {
            // An existing selection is kept; the new tab is selected only when none is selected.
            if (tabs.getSelection() == null) {
                tabs.setSelection(theItem);
            }
        }
        updateButtons();
        return thePage;
    }

    /**
     * Removes a single remote page. If all remote pages are removed, the no-devices-in-range page is shown.
     * @param theRemote The remote to remove.
     */
    public void removePage(RemotePage theRemote) {
        // The size is checked before removing, so a size of 1 means the last page is going. The
        // warning tab is added first, so the folder always keeps a tab.
        if (pages.size() == 1) {
            showNoDevicePage();
        }
        pages.removeElement(theRemote);
        // A page hidden for help has no tab.
        if (theRemote.isShowing()) {
            theRemote.getTab().dispose();
        }
    }

    /**
     * Opens the SWT Shell representing this UI.
     */
    public void open() {
        // Starts on the no-device page; the first makePage call removes it.
        showNoDevicePage();
        if (VeldaLioConstants.isCE) {
            shell.setMaximized(true);
        } else {
            // The client area is 5 * 48 + 8 = 248 by 6 * 48 + 6 = 294 pixels.
            shell.setSize(GRID_SIZE * NUM_COLUMNS + 8, GRID_SIZE * 6 + 6);
        }

        shell.open();
        resizeComponents();

        // Event loop
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        // Do the closing stuff
        if (closingRunnable != null) {
            closingRunnable.run();
        }
    }

    public boolean isOpen() {
        return !shell.isDisposed();
    }

    /**
     * Each path creates one Image, which all callers share. Disposing a returned image would break
     * every other user of that path.
     */
    public Image loadImage(String path) {
        Image theImage = (Image) images.get(path);
        if (theImage == null) {
            theImage = new Image(display, path);
            images.put(path, theImage);
        }
        return theImage;
    }

    /**
     * Queues the runnable to run on the UI thread, so it can be called from other threads.
     */
    public void runCommand(Runnable run) {
        display.asyncExec(run);
    }

    /**
     * Holds only one runnable; a later call replaces the earlier one.
     */
    public void onClose(Runnable run) {
        closingRunnable = run;
    }
}
