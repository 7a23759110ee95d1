package veldalio.swt.ui;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

import veldalio.VeldaLioConstants;

/**
 * Provides static methods for fetching URL names for default icons 
 * for buttons and devices.
 */
public abstract class RemoteIconManager {
	private RemoteIconManager() {}
	
	/** The button icon map. */
	private static final Hashtable buttonMap = new Hashtable();
	
	/** The device icon map. */
	private static final Hashtable deviceMap;
	
	static {
		// load button icon file names
		buttonMap.put("POWER", VeldaLioConstants.path + "pics/buttons/power");
		buttonMap.put("MUTE", VeldaLioConstants.path + "pics/buttons/mute");
		buttonMap.put("PLAY", VeldaLioConstants.path + "pics/buttons/play");
		buttonMap.put("STOP", VeldaLioConstants.path + "pics/buttons/stop");
		buttonMap.put("PAUSE", VeldaLioConstants.path + "pics/buttons/pause");
		buttonMap.put("RECORD", VeldaLioConstants.path + "pics/buttons/record");
		buttonMap.put("FASTFORWARD", VeldaLioConstants.path + "pics/buttons/ff");
		buttonMap.put("REWIND", VeldaLioConstants.path + "pics/buttons/rewind");
		buttonMap.put("PREVIOUS", VeldaLioConstants.path + "pics/buttons/previous");
		buttonMap.put("NEXT", VeldaLioConstants.path + "pics/buttons/next");
		buttonMap.put("ARROWLEFT", VeldaLioConstants.path + "pics/buttons/arrow-left");
		buttonMap.put("ARROWRIGHT", VeldaLioConstants.path + "pics/buttons/arrow-right");
		buttonMap.put("ARROWUP", VeldaLioConstants.path + "pics/buttons/arrow-up");
		buttonMap.put("ARROWDOWN", VeldaLioConstants.path + "pics/buttons/arrow-down");
		buttonMap.put("ARROWENTER", VeldaLioConstants.path + "pics/buttons/arrow-enter");
		
		// load device icon file names
		deviceMap = new Hashtable();
		deviceMap.put("CD", VeldaLioConstants.path + "pics/icons/cd.png");
		deviceMap.put("COFFEE", VeldaLioConstants.path + "pics/icons/coffee.png");
		deviceMap.put("COMPUTER", VeldaLioConstants.path + "pics/icons/computer.png");
		deviceMap.put("DVD", VeldaLioConstants.path + "pics/icons/dvd.png");
		deviceMap.put("PRESENTATION", VeldaLioConstants.path + "pics/icons/presentation.png");
		deviceMap.put("PRINTER", VeldaLioConstants.path + "pics/icons/printer.png");
		deviceMap.put("RADIO", VeldaLioConstants.path + "pics/icons/radio.png");
		deviceMap.put("SLIDESHOW", VeldaLioConstants.path + "pics/icons/slide-show.png");
		deviceMap.put("TV", VeldaLioConstants.path + "pics/icons/tv.png");
		deviceMap.put("VCR", VeldaLioConstants.path + "pics/icons/vcr.png");
		deviceMap.put("X10", VeldaLioConstants.path + "pics/icons/light-bulb.png");
	}

	/**
	 * Returns the default button icon URL name for the given logical name.
	 * 
	 * @param logicalName the button's logical name.
	 * @return the URL name. May be null.
	 */
	public static synchronized String iconFilename(String logicalName) {
		return (String)buttonMap.get(logicalName);
	}
		
	/**
	 * Returns the default device icon URL name for the given logical name.
	 * 
	 * @param logicalName the device's logical name.
	 * @return the URL name. May be null.
	 */
	public static synchronized String deviceFilename(String logicalName) {
		return (String)deviceMap.get(logicalName);
	}

	/**
	 * Converts the given <code>java.awt.BufferedImage</code> to a 
	 * <code>org.eclipse.swt.graphics.Image</code> and returns
	 * the converted image.
	 * <p>
	 * Returns a new <code>Image</code> that must be disposed by the user when
	 * the image is no longer needed.
	 */
	public static Image imageAWTtoSWT(Device display, BufferedImage bufferedImage) {
		// The whole image is read into one ARGB int per pixel, row by row, with stride equal to
		// width.
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		int rgbBuffer[] = new int[width * height];
		bufferedImage.getRGB(0, 0, width, height, rgbBuffer, 0, width);
		
		int bpp = 24; // bits per pixel
		PaletteData palette = new PaletteData(0xFF, 0xFF00, 0xFF0000);
		// Three bytes per pixel, written as blue, green, red. The alpha byte is discarded.
		byte[] buffer = new byte[rgbBuffer.length * 3];
		// SWT reads a 24-bit pixel with its first byte most significant. That puts red in the low
		// byte, matching the red mask 0xFF. Example: ARGB 0xFF112233 becomes bytes 33 22 11, which
		// is pixel 0x332211, so red 0x11, green 0x22, blue 0x33.
		for (int i = 0; i < rgbBuffer.length; i++) {
			buffer[i * 3]       = (byte)( (rgbBuffer[i] & 0x000000FF));
			buffer[i * 3 + 1]   = (byte)((rgbBuffer[i] & 0x0000FF00) >> 8);
			buffer[i * 3 + 2]   = (byte)((rgbBuffer[i] & 0x00FF0000) >> 16);
		}
		// A scanline pad of 1 byte keeps each row at 3 * width bytes, as the buffer is filled.
		ImageData imageData = new ImageData(width, height, bpp, palette, 1, buffer);
		// The caller owns this Image and must dispose it.
		return new Image(display, imageData);
	}
	
}
