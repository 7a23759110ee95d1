/*
 * Carries a component's enabled flag and an image through Java serialization. The image is written
 * as PNG bytes after the default fields and decoded again when read.
 */
package veldalio;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

public class ImageState extends ComponentState {
  /**
   * BufferedImage is not serializable, so the image travels as PNG data.
   */
  private transient BufferedImage image;

  public ImageState(boolean enabled, BufferedImage image) {
    super(enabled);
    this.image = image;
  }

  public BufferedImage getImage() {
    return image;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    ByteArrayOutputStream png = null;
    // A null image is written as a null array, and readObject then leaves image null.
    if(image != null)
      ImageIO.write(image, "png", png = new ByteArrayOutputStream());
    out.writeObject(png == null ? null : png.toByteArray());
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // The array is read at the same point in the stream where writeObject wrote it; the two must
    // stay in step or deserialization fails.
    byte[] png = (byte[])in.readObject();
    if(png != null)
      image = ImageIO.read(new ByteArrayInputStream(png));
  }
}
