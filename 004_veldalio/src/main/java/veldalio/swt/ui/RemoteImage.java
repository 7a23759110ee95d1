package veldalio.swt.ui;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * A component that displays an image.
 */
public class RemoteImage extends RemoteComponent {
	
	/**
	 * Create a new component.
	 */
	public RemoteImage(Composite parent, String functionName, int width, int height) {
		super(parent, functionName, width, height);
	}
	
	/** 
	 * Set the image associated with this component.
	 */
	public void setImage(Image image) {
		super.setImage(image);
		redraw();
	}
	
	//--------------------
	// Component
	//--------------------
	
	public void onPaint(PaintEvent e) {
		// Draws the whole source image, scaled to fill the component's calculated size. Nothing is
		// drawn while no image is set.
		GC gc = e.gc;
		Image image = getImage();
		if (image != null) {
			gc.drawImage(image, 0, 0, image.getImageData().width, image.getImageData().height, 0, 0, calcSize().x, calcSize().y);
		}
	}
	
}
