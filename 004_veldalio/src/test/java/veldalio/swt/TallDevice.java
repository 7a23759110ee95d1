package veldalio.swt;

import veldalio.ButtonAdvertisement;
import veldalio.ButtonState;
import veldalio.ComponentAdvertisement;
import veldalio.ComponentState;
import veldalio.TestDevice;

/** The tests' device with a button far down its page, so the page is taller than the window. */
public class TallDevice extends TestDevice {
  public String[] getFunctions() {
    return new String[] {"Play", "Volume", "Title", "Cover", "Close", "Far"};
  }

  public ComponentAdvertisement getAdvertisement(String f) {
    return f.equals("Far") ? new ButtonAdvertisement(f, false, "NEXT", 4, 9) : super.getAdvertisement(f);
  }

  public ComponentState getState(String f) {
    return f.equals("Far") ? new ButtonState(true, false) : super.getState(f);
  }
}
