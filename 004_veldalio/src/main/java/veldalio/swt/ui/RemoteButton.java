package veldalio.swt.ui;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/** 
 * This class implements a a Macro, Device or Function object within a Panel.
 * This visual component based on the RemoteComponent object.
 * 
 * It registers to swt events and works like a button.
 * 
 * Supported events handled internally:
 * 
 * MouseListener (via Canvas)
 * 
 * Supported properties:
 * 
 * button enabled or not
 * button lit or not
 * button image 
 */
public class RemoteButton extends RemoteComponent {
	
	public RemoteButton(Composite parent, String functionName, int width, int height) {
		super(parent, functionName, width, height);
	}
	
	public void onPaint(PaintEvent pe) {
		// Size of button
		GC gc = pe.gc;
		// Clears the whole control with the parent's colours first, so nothing from an earlier
		// image or text remains.
		gc.setBackground(getParent().getBackground());
		gc.setForeground(getParent().getForeground());
		gc.fillRectangle(0, 0, getSize().x, getSize().y);
		
		// Obtain text, image for button
		Image image = getImage();
		String text = getText();
		// An image takes precedence over text. Both are centred, and an image larger than the
		// control gets negative offsets and is clipped.
		if (image != null) {
	        gc.drawImage(image, 
	        	(getSize().x - image.getBounds().width)/2, 
	        	(getSize().y - image.getBounds().height)/2);
		} else if (text != null) {
			gc.setFont(getFont());
			Point size = gc.stringExtent(text);
	        gc.drawString(text, (getSize().x - size.x)/2, (getSize().y - size.y)/2);
		}
	}
}
