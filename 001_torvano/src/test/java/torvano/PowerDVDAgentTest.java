/*
 * Tests one device definition loaded through TestRemote into a GenericDeviceAgent. With a matching
 * window, each page button must log one window message carrying the expected key code. With no
 * window, the agent must still advertise fifteen functions and log its messages to handle 0. The
 * log helper swaps System.err for a buffer while buttons are pressed, polls until enough lines
 * arrive, and restores the old stream.
 */
package torvano;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.Test;

import veldalio.AdvertisementInfo;

import static org.junit.Assert.assertEquals;

public class PowerDVDAgentTest {
  /**
   * This is the prefix of each line buttonsPostKeys expects; the key code and " lParam=0" follow
   * it.
   */
  private static final String LOG = "MelraTec: postMessage hWnd=2 (CyberLink Video Window Class) msg=0x100 wParam=";

  /**
   * Both tests share the server that TestRemote starts, so it is shut down once, after the class.
   */
  @AfterClass public static void shutDown() { limone.LimoneServer.getServer().shutdown(); }

  /** Each button posts its key down to the player's video window. */
  @Test public void buttonsPostKeys() throws Exception {
    // The expected handle 2 belongs to the class listed second here.
    System.setProperty("melratec.windows", "Other=x;CyberLink Video Window Class=Movie");
    TestRemote r = TestRemote.start(2381, "torvano.PowerDVDAgent");
    String[] buttons = {"VolumeDown", "Mute", "VolumeUp", "Previous", "Next", "Rewind", "FastForward",
                        "Play", "Pause", "Stop", "Up", "Left", "Right", "Down", "Enter"};
    // keys[i] is the wParam expected for buttons[i], so Play and Enter both expect 0x0D.
    int[] keys = {0x6D, 'Q', 0x6B, 'P', 'N', 'B', 'F', 0x0D, ' ', 'S', 0x26, 0x25, 0x27, 0x28, 0x0D};
    StringBuilder want = new StringBuilder();
    for (int k : keys) want.append(LOG + k + " lParam=0\n");
    // The expected text has one line per key in press order, so a lost, extra or reordered message
    // fails the comparison.
    assertEquals(want.toString(), log(r, buttons, keys.length));
    r.stop();
  }

  /** Without the window the agent still loads and advertises its page; its keys go nowhere. */
  @Test public void noWindow() throws Exception {
    // With the property cleared, the log shows hWnd=0 and "no window".
    System.clearProperty("melratec.windows");
    TestRemote r = TestRemote.start(2381, "torvano.PowerDVDAgent");
    AdvertisementInfo ai = (AdvertisementInfo) r.read("AdvertisementTuple", AdvertisementInfo.class)
        .getField("AdvertisementTuple").getValue();
    // There is one advertised function for each of the fifteen buttons pressed in buttonsPostKeys.
    assertEquals(15, ai.getAllFunctionInfo().size());
    assertEquals("MelraTec: postMessage hWnd=0 (no window) msg=0x100 wParam=83 lParam=0\n",
                 log(r, new String[] {"Stop"}, 1));
    r.stop();
  }

  /** Presses the buttons and returns the stand-in's log lines once there are n of them. */
  private static String log(TestRemote r, String[] buttons, int n) throws Exception {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    System.setErr(new PrintStream(err, true));
    try {
      for (String b : buttons) r.press(b);
      // With limit -1 the trailing empty piece is kept, so n finished lines split into n+1 pieces:
      // for n=2, "a\nb\n" gives 3 and ends the wait. It gives up after 50 polls of 100 ms.
      for (int i = 0; i < 50 && err.toString().split("\n", -1).length <= n; i++) Thread.sleep(100);
      // The extra pause lets surplus lines arrive, so the equality checks catch them.
      Thread.sleep(200);
      return err.toString();
    } finally {
      // The stream is restored in finally, so a failed wait does not leave later output going into
      // this buffer.
      System.setErr(old);
    }
  }
}
