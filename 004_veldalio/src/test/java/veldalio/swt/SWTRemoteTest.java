/*
 * Runs the SWT remote in this JVM with TallDevice agents, each in its own child JVM. Ui reaches
 * the widgets on the display thread. The step tests run in name order and share one device
 * process, one output list and the saved layout ../layout/A.dat, so each step starts from the page
 * state the previous step left. arrive starts a device and waits for its tab; leave kills it and
 * waits for the no-device page. press clicks one of the control buttons, whose indices are listed
 * in Ui.control.
 */
package veldalio.swt;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

import veldalio.Wait;
import veldalio.swt.ui.RemoteComponent;
import veldalio.swt.ui.RemotePanel;
import veldalio.swt.ui.RemoteSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static veldalio.swt.Ui.*;

/** The SWT remote in this JVM, as SWTRemoteLauncher starts it, with devices in other JVMs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SWTRemoteTest {
  static Process device;
  static List<String> out = Wait.lines();
  /**
   * Each started device takes the next -sPort.
   */
  static int port = 2301;
  /** A test that waits on a display thread that has died fails, and so do the tests after it. */
  @Rule
  public Timeout perTest = Timeout.seconds(60);

  @BeforeClass
  public static void start() {
    // Starting with no saved layout for A makes the first page come from the device's own
    // advertisement.
    new File("../layout/A.dat").delete();
    SWTRemoteLauncher.main(new String[0]);
    display();
  }

  @AfterClass
  public static void stop() {
    device.destroy();
    new File("../layout/A.dat").delete();
    // The shell is closed on the display thread without waiting for it.
    display.asyncExec(() -> shell().close());
  }

  /** Starts a TallDevice agent with this ID. */
  static Process start(String id) throws Exception {
    // Launched like Wait.device, except that the device class is TallDevice.
    return Wait.java(out, "-Dtestdevice.id=" + id, "limone.util.Launcher", "-newServer", "-load",
        "veldalio.GenericDeviceAgent", "-name", "veldalio.swt.TallDevice", "-noExit", "-mPort", "2223",
        "-sPort", "" + port++);
  }

  /** Starts a TallDevice agent with this ID and waits for its tab. */
  static void arrive(String id) throws Exception {
    device = start(id);
    Wait.until("the device's tab", () -> on(() -> tabTexts().equals("Test Device " + id)));
  }

  static void leave() {
    device.destroy();
    Wait.until("the no-device page", () -> on(() -> tabTexts().equals("No Devices In Range")));
  }

  static void press(int control) {
    display.syncExec(() -> Ui.press(control(control)));
  }

  @Test
  public void step1OpensOnTheNoDevicePage() {
    Wait.until("the window", () -> on(() -> shell().isVisible()));
    assertEquals("Universal Remote", on(() -> shell().getText()));
    assertEquals("No Devices In Range", on(() -> tabTexts()));
    // The second child of the shell holds the five control buttons.
    assertEquals(5, (int) on(() -> ((RemotePanel) shell().getChildren()[1]).getComponents().size()));
  }

  @Test
  public void step2ButtonsAndSlidersActAndStateShows() throws Exception {
    arrive("A");
    RemoteSlider volume = on(() -> (RemoteSlider) component("Volume"));
    Slider s = volume.getSlider();
    // TallDevice's first state sets the slider to 10 and the label to Volume.
    Wait.until("the first state", () -> on(() -> s.getSelection() == 10 && volume.getText().equals("Volume")));
    display.syncExec(() -> Ui.press(component("Play")));
    Wait.until("the press at the device", () -> out.contains("button Play true"));
    RemoteComponent play = on(() -> component("Play"));
    Wait.until("Play lit and disabled", () -> on(() -> play.isLit() && !play.isClickable()));
    assertEquals("playing", on(() -> component("Title").getText()));
    ImageData cover = on(() -> component("Cover").getImage().getImageData());
    // The device's red image must show a red channel of 0xff at pixel (1,1).
    assertEquals(0xff, cover.palette.getRGB(cover.getPixel(1, 1)).red);
    display.syncExec(() -> {
      s.setSelection(100);
      // Setting the selection sends nothing by itself; the click on the slider sends the value
      // 100.
      Ui.press(s);
    });
    Wait.until("the advertised maximum at the device", () -> out.contains("slider Volume 100"));
    Wait.until("the slider's label", () -> on(() -> volume.getText().equals("Volume 100")));
  }

  static List<String> helpTexts() {
    return on(() -> {
      List<String> texts = new java.util.ArrayList<>();
      for (Control row : ((Composite) page().getContent()).getChildren())
        texts.add(((Label) ((Composite) row).getChildren()[1]).getText());
      return texts;
    });
  }

  @Test
  public void step3HelpShowsTheDevicesHelpAndTheMainHelp() {
    RemotePanel page = on(() -> page());
    // Control 4 is help; it adds a Help tab beside the device's tab and opening the help again
    // takes it away.
    press(4);
    assertEquals("Test Device A|Help", on(() -> tabTexts()));
    assertEquals(List.of("Help for Play ", "Help for Close ", "Help for Volume ", "Help for Far "), helpTexts());
    press(4);
    assertEquals("Test Device A", on(() -> tabTexts()));
    // After help closes, the same page object is selected again.
    assertEquals(page, on(() -> page()));
    press(3);
    press(4);
    // Help opened during edit mode, entered with control 3, shows only Editing Help.
    assertEquals("Editing Help", on(() -> tabTexts()));
    press(4);
    press(3);
    assertEquals(page, on(() -> page()));
  }

  @Test
  public void step4GridAndScrolling() {
    press(2);
    assertTrue(on(() -> component("Far").isGridShowing()));
    press(2);
    assertFalse(on(() -> component("Far").isGridShowing()));

    // The content starts at the top, so up is not clickable.
    assertFalse(on(() -> control(0).isClickable()));
    int n = 0;
    // Down is pressed until it stops being clickable, but at most nine times.
    for (; n < 9 && on(() -> control(1).isClickable()); n++)
      press(1);
    int h = on(() -> page().getContent().getSize().y);
    int y = on(() -> page().getContent().getLocation().y);
    // Each press moves the content up 144 pixels; for example, two presses put it at -288, and its
    // bottom must end between 1 and 4 * 48 pixels below the top.
    assertTrue(n > 1 && y == -144 * n && h + y > 0 && h + y <= 4 * 48);
    while (on(() -> control(0).isClickable()))
      press(0);
    // Pressing up until it stops being clickable must bring the content back to 0.
    assertEquals(0, (int) on(() -> page().getContent().getLocation().y));
  }

  @Test
  public void step5EditSwapsSizesHidesAndTheLayoutIsKept() throws Exception {
    // Control 3 enters edit mode.
    press(3);
    display.syncExec(() -> {
      RemoteComponent play = component("Play");
      // An edit click selects Play and a click on Close swaps the two, so Close comes first; the
      // later events resize Play and hide Play and Cover.
      Ui.press(play);
      Ui.press(component("Close"));
      Ui.press(play);
      send(play, SWT.KeyUp, 0, SWT.ARROW_RIGHT);
      int w = play.getSize().x;
      send(play, SWT.MouseMove, w - 2, 0);
      send(play, SWT.MouseDown, w - 2, 0);
      send(play, SWT.MouseMove, w + 20, 0);
      send(play, SWT.KeyUp, 0, '\r');
      send(play, SWT.MouseDoubleClick, 0, 0);
      send(play, SWT.MouseDoubleClick, 0, 0);
      send(component("Cover"), SWT.MouseDoubleClick, 0, 0);
    });
    press(3);
    // Leaving must write A.dat, and the next arrival reads it back.
    leave();
    assertTrue(new File("../layout/A.dat").exists());
    arrive("A");
    // The expected values are Close first, Play at index 2 and three cells wide, and Play and
    // Cover both hidden.
    assertEquals(List.of(0, 2, 3, false, false, false), on(() -> {
      List<RemoteComponent> all = page().getComponents();
      RemoteComponent play = component("Play");
      return List.of(all.indexOf(component("Close")), all.indexOf(play), play.getWidth(),
                     play.isViewable(), play.isVisible(), component("Cover").isVisible());
    }));
  }

  @Test
  public void step6HelpGoesOnWhenADeviceLeavesDuringIt() throws Exception {
    File saved = new File("../layout/B.dat");
    saved.delete();
    Process b = start("B");
    Wait.until("B's tab", () -> on(() -> tabTexts().equals("Test Device A|Test Device B")));
    // Help is opened while B is still present, and then B is killed.
    press(4);
    b.destroy();
    // B.dat appearing shows that B's page has gone.
    Wait.until("B's page to go", () -> saved.exists());
    // Closing help after B left must return to A's tab alone.
    press(4);
    assertEquals("Test Device A", on(() -> tabTexts()));
    saved.delete();
  }

  @Test
  public void step7TheLastDeviceLeavingBringsBackTheNoDevicePage() {
    leave();
  }

  @Test
  public void layoutOfAnIdOutsideTheLayoutFolderIsNotWritten() throws Exception {
    // The ID contains a path step upward, and no layout file may be written for it outside the
    // layout folder.
    arrive("../x");
    leave();
    assertFalse(new File("../x.dat").exists());
  }
}
