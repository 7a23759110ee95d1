/*
 * Runs the AWT remote in this JVM with three TestDevice agents, A, B and C, each in its own child
 * JVM on its own -sPort. The tests run in name order and share the frame, the processes and the
 * captured output of A and B, so each step relies on what the previous steps left. page maps a
 * device's Choice item to the page at the same index in the card container, which assumes both
 * keep the same order. Actions are sent as AWT events, and their effects are awaited either at the
 * device, through its printed lines, or at the remote's widgets.
 */
package veldalio.awt;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import limone.LimoneServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import veldalio.Wait;
import veldalio.awt.ui.RemoteButton;
import veldalio.awt.ui.RemoteComponent;
import veldalio.awt.ui.RemoteImage;
import veldalio.awt.ui.RemoteLabel;
import veldalio.awt.ui.RemotePanel;
import veldalio.awt.ui.RemoteSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The AWT remote in this JVM, as AWTRemoteLauncher starts it, with devices in other JVMs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AWTRemoteTest {
  static Frame frame;
  static Process a, b, c;
  /**
   * A child's printed lines collect here through the reader thread Wait.java starts.
   */
  static List<String> aOut = Wait.lines(), bOut = Wait.lines();

  @BeforeClass
  public static void start() throws Exception {
    AWTRemoteLauncher.main(new String[0]);
    // The window is found by its title and by being shown.
    frame = Wait.until("the remote's window", AWTRemoteTest::window);
    // one at a time, so that the pages stand in the order A, B, C
    a = Wait.device("A", 2301, aOut);
    // Waiting for each page before starting the next device fixes the order of the pages.
    Wait.until("A's page", () -> page("A"));
    b = Wait.device("B", 2302, bOut);
    Wait.until("B's page", () -> page("B"));
    // C is not waited for here; step2 waits for its page.
    c = Wait.device("C", 2303, Wait.lines());
  }

  @AfterClass
  public static void stop() {
    a.destroy();
    b.destroy();
    c.destroy();
    LimoneServer.getServer().shutdown();
    frame.dispose();
  }

  static Choice choice() {
    // The Choice is the frame's second component and the card container its first.
    return (Choice) frame.getComponent(1);
  }

  /** The page of "Test Device <id>", or null. */
  static RemotePanel page(String id) {
    Choice c = choice();
    for (int i = 0; i < c.getItemCount(); i++)
      if (c.getItem(i).equals("Test Device " + id))
        return (RemotePanel) ((Container) frame.getComponent(0)).getComponent(i);
    return null;
  }

  static void show(String item) {
    Choice c = choice();
    c.select(item);
    // Choice.select fires no ItemEvent, so one is dispatched to make the remote switch pages.
    c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  static RemoteComponent component(String id, String function) {
    for (Object o : page(id).getChildren())
      if (((RemoteComponent) o).getFunctionName().equals(function))
        return (RemoteComponent) o;
    return null;
  }

  static Frame window() {
    for (Frame f : Frame.getFrames())
      if (f.getTitle().equals("Universal Remote") && f.isShowing())
        return f;
    return null;
  }

  @Test
  public void step1RemoteOpensItsWindow() {
    assertEquals(frame, window());
  }

  @Test
  public void step2DevicesShowAsPagesAtTheirCells() {
    // C's page may still be on its way from the setup.
    Wait.until("C's page", () -> page("C"));
    RemoteComponent slider = Wait.until("B's components", () -> component("B", "Volume"));
    GridBagConstraints gc = ((GridBagLayout) slider.getParent().getLayout()).getConstraints(slider);
    // The expected cells are the last four numbers of TestDevice's Volume advertisement: column 0,
    // row 1, two wide, one high.
    assertEquals(List.of(0, 1, 2, 1), List.of(gc.gridx, gc.gridy, gc.gridwidth, gc.gridheight));
    assertTrue(slider instanceof RemoteSlider);
    assertTrue(component("B", "Play") instanceof RemoteButton);
    assertTrue(component("B", "Title") instanceof RemoteLabel);
    assertTrue(component("B", "Cover") instanceof RemoteImage);
    show("Test Device A");
    assertTrue(page("A").isVisible());
    show("Test Device B");
    assertTrue(page("B").isVisible());
    assertFalse(page("A").isVisible());
  }

  @Test
  public void step3ActionsReachTheDeviceAndItsStateShows() {
    RemoteButton play = (RemoteButton) component("A", "Play");
    Button button = play.getButton();
    // An ActionEvent dispatched to the AWT Button stands in for a click.
    button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Play"));
    // A's TestDevice prints the press, and A's reader thread adds the line to aOut.
    Wait.until("the press at the device", () -> aOut.contains("button Play true"));
    Wait.until("the button lit and disabled", () -> play.isLit() && !play.isClickable());
    Wait.until("the label's text", () -> component("A", "Title").getText().equals("playing"));
    Canvas cover = (Canvas) component("A", "Cover").getComponent(0);
    BufferedImage shown = new BufferedImage(cover.getWidth(), cover.getHeight(), BufferedImage.TYPE_INT_RGB);
    // The canvas is painted into an image of its own size so a pixel can be read; the centre must
    // be the device's red, with alpha masked off.
    cover.paint(shown.getGraphics());
    assertEquals(0xff0000, shown.getRGB(cover.getWidth() / 2, cover.getHeight() / 2) & 0xffffff);

    RemoteSlider volume = (RemoteSlider) component("A", "Volume");
    Scrollbar s = volume.getSlider();
    // setValue alone fires no event, so an adjustment to 100, the advertised maximum, is also
    // dispatched.
    s.setValue(100);
    s.dispatchEvent(new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 100));
    Wait.until("the advertised maximum at the device", () -> aOut.contains("slider Volume 100"));
    Wait.until("the slider's label", () -> volume.getText().equals("Volume 100"));
    // After the device's state comes back, the scrollbar must still read 100.
    assertEquals(100, s.getValue());
  }

  @Test
  public void step4DepartedDevicesLeaveAndTheOthersStay() throws Exception {
    Choice choice = choice();
    show("Test Device B");
    Button close = ((RemoteButton) component("B", "Close")).getButton();
    // Close makes B's TestDevice close its agent, and its shutDown prints shut down.
    close.dispatchEvent(new ActionEvent(close, ActionEvent.ACTION_PERFORMED, "Close"));
    Wait.until("B's page to leave", () -> page("B") == null);
    Wait.until("B's agent shut down", () -> bOut.contains("shut down"));
    // the shown page left: the page shown is the one the Choice names
    assertEquals("Test Device A", choice.getSelectedItem());
    assertTrue(page("A").isVisible());

    // Killing C's JVM outright must also take its page away, leaving A as the only item.
    c.destroy();
    Wait.until("C's page to leave", () -> page("C") == null);
    assertEquals(1, choice.getItemCount());
    assertEquals("Test Device A", choice.getSelectedItem());
    assertTrue(page("A").isVisible());

    a.destroy();
    Wait.until("A's page to leave", () -> page("A") == null);
    // With no device left the Choice is disabled.
    assertFalse(choice.isEnabled());
  }
}
