/*
 * Tests the media player page through the shared Remote. Loading with no matching window must end
 * in an error dialog and no page. With a matching window, the page's buttons must log the expected
 * command numbers, and its volume and position sliders must report back what was set. A second
 * test calls the agent directly to check that the position slider is a percentage of the track
 * length in melratec.trackLength.
 */
package torvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static torvano.Remote.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import veldalio.ActionInfo;
import veldalio.ButtonState;
import veldalio.SliderState;

public class WinampAgentTest {
  @BeforeClass public static void up() { start(24311); }
  @AfterClass public static void down() { stop(); }

  static ButtonState button(String f) { return (ButtonState)state("Winamp", f); }
  static SliderState slider(String f) { return (SliderState)state("Winamp", f); }

  @Test public void remoteDrivesWinamp() throws Exception {
    System.setProperty("melratec.windows", "");
    // load blocks while the error dialog is open, so it runs in its own thread; clicking OK lets
    // it return before join.
    Thread t = new Thread(() -> load("torvano.WinampAgent"));
    t.start();
    click(window("Could not load agent", 0), "OK");
    t.join();

    System.setProperty("melratec.windows", "Other=x;Winamp v1.x=2. Song - Winamp - Winamp");
    System.setProperty("melratec.trackLength", "300");
    load("torvano.WinampAgent");
    await("the page", () -> button("Stop") != null);
    // Only the second load produced a page, so index 0 below is that page.
    assertEquals("no page for the agent without a window", 1, pages("Winamp").size());
    assertFalse(button("Stop").isEnabled());

    // The log size is marked before the presses, so only messages sent after this point are
    // matched.
    int mark = log.size();
    String[] fs = {"Play", "Pause", "Previous", "Next", "FastForward", "Rewind", "Stop"};
    for (String f : fs) {
      act(page("Winamp", 0), new ActionInfo(f, true));
      // Waiting after Play and after Pause checks the states each press leads to before the next
      // press changes them.
      if (f.equals("Play"))
        await("Play", () -> button("Stop").isEnabled() && button("Pause").isEnabled() && !button("Pause").isLit());
      if (f.equals("Pause")) await("Pause", () -> button("Pause").isLit());
    }
    await("Stop", () -> !button("Stop").isEnabled() && !button("Pause").isEnabled());
    Matcher m = Pattern.compile("msg=0x111 wParam=(\\d+)").matcher(log.toString().substring(mark));
    String sent = "";
    while (m.find()) sent += m.group(1) + " ";
    // One command number is expected per press, in the order of fs, each followed by a space.
    assertEquals("40045 40046 40044 40048 40148 40144 40047 ", sent);

    act(page("Winamp", 0), new ActionInfo("Play", true));
    act(page("Winamp", 0), new ActionInfo("Volume", 77));
    act(page("Winamp", 0), new ActionInfo("Song Title", 40));
    // Both slider values come back only through a later state update from the agent, so the test
    // waits for them together.
    await("the refresh", () -> slider("Volume").getValue() == 77 && slider("Song Title").getValue() == 40);
    assertEquals("2. Song - Winamp", slider("Song Title").getLabel());
    assertTrue(slider("Song Title").isEnabled());

    close("WinampAgent", 0);
    await("the page to go", () -> pages("Winamp").isEmpty());
  }

  @Test public void seekIsAPercentageOfTheTrackLength() throws Exception {
    System.setProperty("melratec.windows", "Winamp v1.x=Song - Winamp");
    System.setProperty("melratec.trackLength", "200");
    WinampAgent w = new WinampAgent();
    w.reactToSlider("Song Title", 50);
    // 50 percent of a 200 s track is 100000, so the position is in milliseconds.
    assertEquals(100000, w.getTrackPosition());
    assertEquals(50, ((SliderState)w.getState("Song Title")).getValue());
    w.fastForward();
    assertEquals("105000 ms of 200 s is 52.5%, shown as 52", 52, ((SliderState)w.getState("Song Title")).getValue());

    // Only the property changes, yet getState now shows 0, so the length is read on each call;
    // with length 0, seeking also leaves the position at 0.
    System.setProperty("melratec.trackLength", "0");
    assertEquals(0, ((SliderState)w.getState("Song Title")).getValue());
    w.reactToSlider("Song Title", 50);
    assertEquals(0, w.getTrackPosition());
    window("WinampAgent", 0).dispose();
  }
}
