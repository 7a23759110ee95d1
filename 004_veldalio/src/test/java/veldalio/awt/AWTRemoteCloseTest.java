/*
 * Starts the AWT remote in a child JVM, whose main runs AWTRemoteLauncher and sends WINDOW_CLOSING
 * to the first frame. The test then requires that child to end by itself, with exit value 0,
 * within 30 seconds.
 */
package veldalio.awt;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import veldalio.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AWTRemoteCloseTest {
  /** Starts the remote as AWTRemoteLauncher does, then closes its window. */
  public static void main(String[] args) {
    AWTRemoteLauncher.main(args);
    Frame frame = Wait.until("the window", () -> Frame.getFrames().length > 0 ? Frame.getFrames()[0] : null);
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
  }

  @Test
  public void closingTheWindowEndsTheProgram() throws Exception {
    Process p = Wait.java(Wait.lines(), "veldalio.awt.AWTRemoteCloseTest");
    // waitFor gives false on timeout, so a remote that keeps running fails here instead of hanging
    // the test.
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
  }
}
