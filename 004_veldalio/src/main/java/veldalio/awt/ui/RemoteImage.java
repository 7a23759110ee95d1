package veldalio.awt.ui;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Shows the image last given to setImage, scaled to fill the component; nothing until then.
 */
public class RemoteImage extends RemoteComponent
{
    private Image image;
    private Canvas canvas;

    public RemoteImage(Container parent, String functionName, int gridx, int gridy,
		       int gridwidth, int gridheight)
    {
	super(parent, functionName, gridx, gridy, gridwidth, gridheight);
	canvas = new Canvas()
	    {
		public void paint(Graphics g)
		{
		    if(image != null)
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
	    };
	// Without a size of its own, a Canvas reports its current size, which each layout would keep.
	canvas.setPreferredSize(new Dimension(0, 0));
	add(canvas);
    }

    public void setImage(Image image)
    {
	this.image = image;
	canvas.repaint();
    }
}
