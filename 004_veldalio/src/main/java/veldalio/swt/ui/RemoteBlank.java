package veldalio.swt.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * This component is widget that provides no image and is used for filling up a panel.
 * It is a 'dummy' button.
 */
public class RemoteBlank extends RemoteButton {
	public RemoteBlank(Composite parent, int width, int height) {
		super(parent, "_dummy", width, height);
	}
	
	/**
	 * Always null, and setImage ignores its argument, so painting falls back to the text, if set.
	 */
	public Image getImage() {
		return null;
	}
	
	public void setImage(Image image) {
	}
	
	public boolean isViewable() {
		return false;
	}
	
	public void setViewable(boolean bViewable) {
	}

}
