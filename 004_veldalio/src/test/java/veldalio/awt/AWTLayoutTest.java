/*
 * Checks the AWT remote's device pages for layout, using an AWTGUIManager made in this JVM with no
 * agent. The test feeds it AdvertisementInfo and StateInfo directly and reads the frame it opens.
 * add builds a page, brings it to the front of the card container and waits for layout; component
 * finds a function's widget; label sends a one-label state update.
 */
package veldalio.awt;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.Test;

import veldalio.AdvertisementInfo;
import veldalio.ButtonAdvertisement;
import veldalio.ComponentAdvertisement;
import veldalio.HelpInfo;
import veldalio.ImageAdvertisement;
import veldalio.LabelAdvertisement;
import veldalio.LabelState;
import veldalio.SliderAdvertisement;
import veldalio.StateInfo;
import veldalio.Wait;
import veldalio.awt.ui.RemoteComponent;
import veldalio.awt.ui.RemotePanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pages of the AWT remote at its own size, built and updated as the remote agent has them built. */
public class AWTLayoutTest {
  /**
   * Static initialisers run in order, so the manager exists before the frame below is waited for.
   */
  static AWTGUIManager gui = new AWTGUIManager(null);
  /**
   * Yields the first frame only once the manager's display is set and that frame is showing;
   * otherwise it yields null and Wait.until keeps polling.
   */
  static Frame frame = Wait.until("the remote's window", () -> gui.display != null && Frame.getFrames().length > 0
      && Frame.getFrames()[0].isShowing() ? Frame.getFrames()[0] : null);

  @AfterClass
  public static void stop() {
    frame.dispose();
  }

  /** Adds a device's page, shows it and waits until it is laid out; returns the page. */
  static RemotePanel add(String id, ComponentAdvertisement... ads) {
    // Advertisements are keyed by function name in the table AdvertisementInfo is given.
    Hashtable table = new Hashtable();
    for (ComponentAdvertisement a : ads)
      table.put(a.getFunctionName(), a);
    gui.addDevice(null, new AdvertisementInfo(id, id, "TV", table), new HelpInfo(id, new Hashtable()));
    // The card container is the frame's first component, and the page just added is its last
    // child.
    Container cards = (Container) frame.getComponent(0);
    RemotePanel page = (RemotePanel) cards.getComponent(cards.getComponentCount() - 1);
    ((CardLayout) cards.getLayout()).show(cards, id);
    // Sizes stay zero until layout has run, so a first child with height above zero means the
    // sizes read afterwards are real.
    Wait.until("the page laid out", () -> ((RemoteComponent) page.getChildren().get(0)).getHeight() > 0);
    return page;
  }

  static RemoteComponent component(RemotePanel page, String function) {
    for (Object o : page.getChildren())
      if (((RemoteComponent) o).getFunctionName().equals(function))
        return (RemoteComponent) o;
    return null;
  }

  static void label(String id, String function, String text) {
    Hashtable states = new Hashtable();
    states.put(function, new LabelState(true, text));
    gui.update(new StateInfo(id, states));
  }

  @Test
  public void aLabelBesideAButtonShowsItsText() {
    RemotePanel page = add("Weather", new LabelAdvertisement("Wind", 0, 0, 4, 1),
                           new ButtonAdvertisement("Update", false, "RECORD", 4, 0, 1, 4));
    RemoteComponent wind = component(page, "Wind");
    // A weightx of 1.0 lets the label take the row's spare width beside the button.
    assertEquals(1.0, ((GridBagLayout) wind.getParent().getLayout()).getConstraints(wind).weightx, 0);
    label("Weather", "Wind", "Wind: From the South at 8 MPH");
    Label shown = (Label) wind.getComponent(0);
    // The label must be at least as wide as its text needs, and must end before Update begins.
    assertTrue(shown.getWidth() >= shown.getPreferredSize().width);
    assertTrue(wind.getX() + wind.getWidth() <= component(page, "Update").getX());
  }

  @Test
  public void theImageKeepsItsShareHoweverOftenThePageIsLaidOut() {
    RemotePanel page = add("Player", new ButtonAdvertisement("Play", true, "PLAY", 0, 0),
                           new LabelAdvertisement("Title", 1, 0), new SliderAdvertisement("Volume", 0, 100, 0, 1, 2, 1),
                           new ImageAdvertisement("Cover", 0, 2, 2, 1));
    Component play = component(page, "Play");
    // Play's height before any update is the baseline; five text changes, each of which may lay
    // the page out again, must leave it unchanged.
    int height = play.getHeight();
    for (int i = 0; i < 5; i++)
      label("Player", "Title", "track " + i);
    assertEquals(height, play.getHeight());
  }
}
