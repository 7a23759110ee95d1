package veldalio.swt.ui;

import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import veldalio.VeldaLioConstants;

/**
 * A helper class containing several methods for creating help pages. 
 */
public abstract class RemoteHelp {

	// Font for the no-devices page, created once
	private static Font noDeviceFont = null;
	
	/**
	 * The class only offers static factory methods and is never instantiated.
	 */
	private RemoteHelp() {}
	
	/**
	 * Returns a page telling the user that there are no devices in range.
	 * @return The new page shown when there are no devices in range.
	 * @param tabs The CTabFolder to add this thing to.
	 * @param display The RemoteDisplay that this will be showing on.
	 */
	public static RemotePanel makeNoDevicePage(CTabFolder tabs, RemoteDisplay display) {
		RemotePanel thePanel = new RemotePanel(tabs);
		final Color background = display.getShell().getBackground();
		Color foreground = display.getShell().getForeground();
		Composite theContents = thePanel.getContents();
		theContents.setBackground(background);
		theContents.setForeground(foreground);
		theContents.setLayout(new GridLayout(1, false));

		Label theLabel = new Label(theContents, SWT.NONE);
		theLabel.setBackground(background);
		theLabel.setForeground(foreground);
		// Created once, from the first label's font at 12 points, and reused by every later
		// no-device page.
		if (noDeviceFont == null) {
			FontData theData = theLabel.getFont().getFontData()[0];
			theData.setHeight(12);
			noDeviceFont = new Font(theContents.getDisplay(), theData);
		}
		theLabel.setFont(noDeviceFont);
		theLabel.setText("There are currently no devices\nin range.");

		// Comes from the display's image cache, so it must not be disposed here.
		final Image backgroundImage = display.loadImage(VeldaLioConstants.path + "pics/misc/no-device-background.png");
		// The height is fixed at 190 pixels and the width follows the content. scroll() reads this
		// size, because the layout does not set it.
		theContents.setSize(theContents.computeSize(SWT.DEFAULT, 190));
		theContents.addPaintListener(new PaintListener() {
		    public void paintControl(PaintEvent e) {
		    	// Drawn at the origin on every paint, before the label paints over it.
		    	e.gc.drawImage(backgroundImage, 0, 0);
			}			
		});
		return thePanel;
	}

	/**
	 * Returns a help page that explains how to navigate the interface.
	 * @return The new help page that describes how to navigate the interface.
	 * @param tabs The CTabFolder to add this thing to.
	 * @param display The RemoteDisplay that this thing will be showing on.
	 */
	public static RemotePanel makeMainHelp(CTabFolder tabs, RemoteDisplay display) {
		RemotePanel thePanel = new RemotePanel(tabs);
		Color background = display.getShell().getBackground();
		Color foreground = display.getShell().getForeground();
				
		Composite theContents = thePanel.getContents();
		theContents.setBackground(background);
		theContents.setForeground(foreground);
		theContents.setLayout(new GridLayout(1, false));
		
		// Five rows pair main-help-1 to main-help-5 with the texts below, in the same order as the
		// control buttons.
		for (int i = 0; i < 5; i++) {
			Composite theComposite = new Composite(theContents, SWT.NONE);
			theComposite.setBackground(background);
			theComposite.setForeground(foreground);
			theComposite.setLayout(new GridLayout(2, false));
			Label anIcon = new Label(theComposite, SWT.NONE);
			anIcon.setImage(display.loadImage(VeldaLioConstants.path + "pics/help/main-help-"+(i+1)+".png"));

			Label theLabel = new Label(theComposite, SWT.NONE);
			theLabel.setBackground(background);
			theLabel.setForeground(foreground);
			String text;
			if (i == 0) {
				text = "Click a tab to select which\ndevice to view.";
			} else if (i == 1) {
				text = "Use the up and down\nbuttons to scroll the display\nup and down.\n(These buttons will not be\ndisplayed if not needed.)";
			} else if (i == 2) {
				text = "Click this button to make\nthe grid visible or invisible.\n(This button will be disabled while\nin Edit mode and when the\nHelp page is being shown.)";
			} else if (i == 3) {
				text = "Click this button to enter or\nleave Edit mode.\n(This button will be disabled\nwhile the Help page is being\nshown.)";
			} else {
				text = "Click this button to show or\nhide the Help page.";
			}
			theLabel.setText(text);
		}
		// The contents composite must be given its preferred size explicitly, because scrolling
		// moves it by location and reads its size.
		theContents.setSize(theContents.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return thePanel;
	}
	
	/**
	 * Returns a help page that can explain how to edit the device.
	 * @return The new help page describing how to change parameters for components and edit the interface.
	 * @param tabs The CTabFolder to add this thing to.
	 * @param display The RemoteDisplay that this thing will be showing on.
	 */
	public static RemotePanel makeEditHelp(CTabFolder tabs, RemoteDisplay display) {
		RemotePanel thePanel = new RemotePanel(tabs);
		Color background = display.getShell().getBackground();
		Color foreground = display.getShell().getForeground();
		
		Composite theContents = thePanel.getContents();
		theContents.setBackground(background);
		theContents.setForeground(foreground);
		theContents.setLayout(new GridLayout(1, false));
		
		// Five rows pair edit-help-1 to edit-help-5 with the texts below.
		for (int i = 0; i < 5; i++) {
			Composite theComposite = new Composite(theContents, SWT.NONE);
			theComposite.setBackground(background);
			theComposite.setForeground(foreground);
			theComposite.setLayout(new GridLayout(2, false));
			Label anIcon = new Label(theComposite, SWT.NONE);
			anIcon.setImage(display.loadImage(VeldaLioConstants.path + "pics/help/edit-help-"+(i+1)+".png"));

			Label theLabel = new Label(theComposite, SWT.NONE);
			theLabel.setBackground(background);
			theLabel.setForeground(foreground);
			String text;
			if (i == 0) {
				text = "Click a button to select it.";
			} else if (i == 1) {
				text = "Click the button again to\ndeselect it.";
			} else if (i == 2) {
				text = "Click another button to swap it\nwith the selected button.";
			} else if (i == 3) {
				text = "Drag the right or bottom edge\nof the button to change its\nwidth or height.";
			} else {
				text = "Double-click on the button to\nhide or unhide it.";
			}
			theLabel.setText(text);
			
			theComposite.setSize(theComposite.getSize().x, RemoteDisplay.GRID_SIZE);
		}
		theContents.setSize(theContents.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return thePanel;
	}
	
	/**
	 * Returns a help page that describes what all of the controls do.
	 * @return The new help page describing how to use a panel containing all of the controls.
	 * @param tabs The CTabFolder that will be holding the new tab.
	 * @param thePage The RemotePage describing what controls are in there.
	 */
	public static RemotePanel makePageHelp(CTabFolder tabs, RemotePage thePage) {
		RemotePanel thePanel = new RemotePanel(tabs);
		Composite theContents = thePanel.getContents();
		theContents.setBackground(tabs.getBackground());
		theContents.setLayout(new GridLayout(1, false));
		Vector components = thePage.getPanel().getComponents();
		for (int i = 0; i < components.size(); i++) {
			RemoteComponent theComponent = (RemoteComponent) components.elementAt(i);
			String text = theComponent.getHelpText();
			// Components with no help text get no row.
			if (text == null || text.equals("")) {
				continue;
			}
			Image theImage = theComponent.getImage();
			Composite theComposite = new Composite(theContents, SWT.NONE);
			theComposite.setBackground(theContents.getBackground());
			theComposite.setForeground(theContents.getForeground());
			theComposite.setLayout(new GridLayout(2, false));
			Label anIcon = new Label(theComposite, SWT.NONE);
			if (theImage != null) {
				Image icon = theComponent.getIconImage();
				if (icon == null) {
					// With no icon image, a new 32 x 32 scaled copy is made for each component;
					// this copy is not cached, so it is disposed with its label.
					icon = new Image(tabs.getDisplay(), theImage.getImageData().scaledTo(32, 32));
					final Image copy = icon;
					anIcon.addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							copy.dispose();
						}
					});
				}
				anIcon.setImage(icon);
			}

			// Auto-splitting of text
			Label theLabel = new Label(theComposite, SWT.WRAP);
			// Measures text with the tab folder's font.
			GC gc = new GC(tabs);
			theLabel.setBackground(theContents.getBackground());
			theLabel.setForeground(theContents.getForeground());
			String wrappedText = new String();
			String wrappedTextPart = new String();
			StringTokenizer st = new StringTokenizer(text);
			while (st.hasMoreTokens()) {
				String temp = st.nextToken();
				// A word starts a new line when adding it would make the current line wider than
				// 180 pixels. For example, if the line measures 170 and adding "volume" makes it
				// 215, "volume" moves down. A single word wider than 180 pixels still gets a line
				// to itself without being split.
				if (gc.textExtent(wrappedTextPart + temp).x > 180) {
					// No line break is added before the first word.
					if (!wrappedText.equals("")) {
						wrappedText += '\n';
					}
					wrappedTextPart = new String();
				}
				// Every word is followed by a space, so each line ends with one.
				wrappedText += temp + ' ';
				wrappedTextPart += temp + ' ';
			}
			// Released once per component, since each iteration creates its own GC.
			gc.dispose();
			theLabel.setText(wrappedText);	
		}
		theContents.setSize(theContents.computeSize(SWT.DEFAULT, SWT.DEFAULT));		
		return thePanel;
	}
}
