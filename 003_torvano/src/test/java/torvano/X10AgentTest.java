/*
 * Tests the home-control page through the shared Remote by matching the address and function lines
 * the gateway logs to stderr. The first test checks that the port dialog lists the serial devices
 * under /dev. It then sets house and unit in the agent's window and follows Power, Brighter and
 * Dimmer through the logged commands and the Power light. The second test loads two agents on one
 * gateway. It checks that Power follows what each agent hears, and that the gateway is released
 * only once, after both windows close.
 */
package torvano;

import static org.junit.Assert.assertEquals;
import static torvano.Remote.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;

import limone.AgentID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import veldalio.ActionInfo;
import veldalio.ButtonState;

public class X10AgentTest {
  @BeforeClass public static void up() { start(24321); }
  @AfterClass public static void down() { stop(); }

  static ActionInfo press(String f) { return new ActionInfo(f, true); }
  static boolean lit() { return ((ButtonState)state("X10", "Power")).isLit(); }

  /** What the CM11A transmitted since the mark. */
  static String sent(int mark) {
    // This captures each logged line from its address or function word to the end, such as
    // "address C5". The lines are joined with "|" so order and count are compared in one string.
    Matcher m = Pattern.compile("CM11A \\S+: ((address|function) .*)").matcher(log.toString().substring(mark));
    String s = "";
    while (m.find()) s += m.group(1) + "|";
    return s;
  }

  /** Loads the first X10 agent, taking the port its dialog offers first. */
  static Window loadFirst() throws Exception {
    // load blocks while the port dialog is open, so it runs in a thread, and clicking OK lets it
    // finish before join.
    Thread t = new Thread(() -> load("torvano.X10Agent"));
    t.start();
    Window dialog = window("Select X10 port", 0);
    click(dialog, "OK");
    t.join();
    return dialog;
  }

  @Test(timeout = 60000) public void remoteSwitchesTheModule() throws Exception {
    JComboBox ports = (JComboBox)find(loadFirst(), JComboBox.class).get(0);
    TreeSet listed = new TreeSet(), serial = new TreeSet();
    for (int i = 0; i < ports.getItemCount(); i++) listed.add(ports.getItemAt(i));
    // Only names such as ttyS0, ttyUSB0 or ttyACM0 count. Both sides are TreeSets, so the order
    // the dialog lists them in does not matter.
    for (String n : new File("/dev").list((d, n) -> n.matches("tty(S|USB|ACM)[0-9]+"))) serial.add("/dev/" + n);
    assertEquals(serial, listed);

    Vector boxes = find(window("X10 Agent", 0), JComboBox.class);
    // The selections are made on the event dispatch thread. House C and unit 5 give the C5 address
    // expected below.
    EventQueue.invokeAndWait(() -> {
      ((JComboBox)boxes.get(0)).setSelectedItem("C");
      ((JComboBox)boxes.get(1)).setSelectedItem("5");
    });
    await("the page", () -> state("X10", "Power") != null);
    // The log size is marked before the presses, so sent() reads only what follows.
    int mark = log.size();
    act(page("X10", 0), press("Power"));
    await("On", () -> lit());
    act(page("X10", 0), press("Power"));
    await("Off", () -> !lit());
    act(page("X10", 0), press("Brighter"));
    act(page("X10", 0), press("Dimmer"));
    await("Dim", () -> sent(mark).contains("Dim"));
    assertEquals("address C5|function C On|address C5|function C Off|address C5|function C On|"
                 + "address C5|function C Bright 1/22|address C5|function C On|address C5|function C Dim 1/22|", sent(mark));

    close("X10 Agent", 0);
    await("the page to go", () -> pages("X10").isEmpty());
    await("the gateway to close", () -> log.toString().endsWith("deallocated\n"));
  }

  @Test(timeout = 60000) public void powerFollowsReportedFunctionsOnASharedGateway() throws Exception {
    loadFirst();
    load("torvano.X10Agent");
    await("two pages", () -> pages("X10").size() == 2);
    AgentID first = page("X10", 0), second = page("X10", 1);
    int mark = log.size();
    act(second, press("Power"));
    // The wait passes only once the Power state the remote finds reflects the gateway's report of
    // this press.
    await("the report to light it", () -> lit());
    act(second, press("Power"));
    await("Off", () -> !lit());
    act(first, press("Power"));
    await("On", () -> lit());
    assertEquals("each agent hears the shared gateway, and its Power follows what it hears",
                 "address A1|function A On|address A1|function A Off|address A1|function A On|", sent(mark));

    close("X10 Agent", 0);
    // After one window closes, the other agent still reaches the gateway, and the gateway is
    // released only at the last close.
    act(second, press("Brighter"));
    await("Bright", () -> sent(mark).endsWith("Bright 1/22|"));
    close("X10 Agent", 0);
    await("the gateway to close", () -> log.toString().endsWith("deallocated\n"));
    // Splitting on the word gives one piece more than its occurrences, so this counts the releases
    // since the mark.
    assertEquals(1, log.toString().substring(mark).split("deallocated").length - 1);
  }
}
