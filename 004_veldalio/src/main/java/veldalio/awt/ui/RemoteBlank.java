/*
 * Placeholder cell that fills grid space under the fixed function name "_dummy", always reports
 * itself as not viewable, and ignores setViewable.
 */
package veldalio.awt.ui;

import java.awt.Container;

public class RemoteBlank extends RemoteComponent
{

    public RemoteBlank(Container parent, int gridx, int gridy,
		       int gridwidth, int gridheight)
    {
	super(parent, "_dummy", gridx, gridy, gridwidth, gridheight);
    }

    public boolean isViewable()
    {
	return false;
    }

    public void setViewable(boolean b) {}
}
