/*
 * Runs the SWT remote in a child JVM, through either the plain or the carbon launcher, with one
 * TestDevice agent in another child JVM. In that child, main starts a helper thread and then runs
 * the chosen launcher on the main thread. The helper waits for the device's tab, clicks Play,
 * prints the display's thread name and closes the window. run requires the child to exit with 0
 * within 60 seconds, the device to have printed the press and the layout file to have been
 * written, and it returns the remote's printed lines.
 */
package veldalio.swt;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import veldalio.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static veldalio.swt.Ui.*;

public class SWTLaunchersTest {
  /**
   * Each run starts its device on the next port, so the two runs never share a -sPort.
   */
  static int port = 2311;

  /** Starts the remote with the launcher named, presses the device's Play, then closes the window. */
  public static void main(String[] args) {
    new Thread(() -> {
      display();
      // args[1] is the device ID, and the tab carries the name TestDevice builds from it.
      Wait.until("the device's tab", () -> on(() -> tabTexts().equals("Test Device " + args[1])));
      display.syncExec(() -> press(component("Play")));
      Wait.until("Play lit", () -> on(() -> component("Play").isLit()));
      // The carbon test looks for this line to learn the display's thread.
      System.out.println("display thread: " + display.getThread().getName());
      display.asyncExec(() -> shell().close());
    }).start();
    // args[0] chooses the launcher; the launcher then runs on this main thread.
    if (args[0].equals("carbon"))
      SWTCarbonRemoteLauncher.main(args);
    else
      SWTRemoteLauncher.main(args);
  }

  /** Runs the remote in its own JVM with a device; returns what the remote printed. */
  static List<String> run(String launcher, String id) throws Exception {
    File layout = new File("../layout/" + id + ".dat");
    // The file is removed first, so its existence afterwards can only come from this run.
    layout.delete();
    List<String> device = Wait.lines(), remote = Wait.lines();
    Process d = Wait.device(id, port++, device);
    Process r = Wait.java(remote, "veldalio.swt.SWTLaunchersTest", launcher, id);
    try {
      assertTrue(r.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, r.exitValue());
    } finally {
      r.destroy();
      d.destroy();
    }
    assertTrue(device.contains("button Play true"));
    // delete gives true only if the file existed, so this checks that closing saved the layout and
    // removes it in the same step.
    assertTrue(layout.delete());
    return remote;
  }

  @Test
  public void closingTheWindowSavesTheLayoutsAndEndsTheProgram() throws Exception {
    run("plain", "P");
  }

  @Test
  public void theCarbonRemoteMakesItsDisplayOnTheMainThread() throws Exception {
    List<String> remote = run("carbon", "C");
    Wait.until("the display's thread", () -> remote.contains("display thread: main"));
  }
}
