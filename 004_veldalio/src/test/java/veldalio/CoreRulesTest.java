/*
 * Checks core rules of the device layer against one server started in this JVM. ActionInfo must
 * refuse a read of the kind of value it was not built with. The remote must add only the device
 * that put out both an advertisement and a help tuple. State changes sent from two threads at once
 * must all reach the remote. The tests share RecordingRemote's static added list and last state
 * and TestDevice's static agent, which the class setup fills by launching the server and four
 * agents, and they read them through Wait.until.
 */
package veldalio;

import java.security.InvalidParameterException;
import java.util.List;

import limone.LimoneServer;
import limone.util.Launcher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class CoreRulesTest {
  @BeforeClass
  public static void start() {
    // The server is launched before the agents, and every agent launch below passes the same
    // -mPort and -sPort pair.
    Launcher.main(new String[] {"-newServer", "-mPort", "2402", "-sPort", "2401"});
    // Each pair is a class to load and the -name it gets; PartialDevice reads that name to choose
    // which tuple to skip, and GenericDeviceAgent is given the device class's name.
    for (String[] agent : new String[][] {{"veldalio.RecordingRemote", "Remote"},
        {"veldalio.PartialDevice", "noAdvertisement"}, {"veldalio.PartialDevice", "noHelp"},
        {"veldalio.GenericDeviceAgent", "veldalio.TestDevice"}})
      Launcher.main(new String[] {"-load", agent[0], "-name", agent[1], "-mPort", "2402", "-sPort", "2401"});
  }

  @AfterClass
  public static void stop() {
    LimoneServer.getServer().shutdown();
  }

  @Test
  public void actionInfoRefusesTheOtherKindOfValue() {
    try {
      new ActionInfo("Play", true).getIntValue();
      fail("int read from a toggle");
    } catch (InvalidParameterException e) {
      // refused
    }
    try {
      new ActionInfo("Volume", 3).getBooleanValue();
      fail("boolean read from a value");
    } catch (InvalidParameterException e) {
      // refused
    }
  }

  @Test
  public void remoteLeavesOutDevicesWithoutAdvertisementOrHelp() throws Exception {
    Wait.until("the complete device", () -> RecordingRemote.added.contains("T"));
    // Once T is in, the half-second pause lets any later addition of the partial devices land
    // before the list is compared, so the assertion is not checked too early.
    Thread.sleep(500);
    assertEquals(List.of("T"), RecordingRemote.added);
  }

  @Test
  public void changeStateFromTwoThreadsKeepsEveryChange() throws Exception {
    GenericDeviceAgent agent = Wait.until("the device agent", () -> TestDevice.agent);
    // A non-null last state means the remote has already reacted to the device before the two
    // threads begin changing it.
    Wait.until("the remote's reaction", () -> RecordingRemote.last);
    Thread title = new Thread(() -> {
      for (int i = 1; i <= 50; i++)
        agent.changeState("Title", new LabelState(true, "t" + i));
    });
    Thread volume = new Thread(() -> {
      for (int i = 1; i <= 50; i++)
        agent.changeState("Volume", new SliderState(true, "v", i));
    });
    title.start();
    volume.start();
    title.join(20000);
    volume.join(20000);
    assertFalse(title.isAlive() || volume.isAlive());
    // Both threads end on 50, so a remote state holding both t50 and 50 shows that neither
    // thread's final change was lost to the other's.
    Wait.until("both last changes at the remote", () -> {
      StateInfo s = RecordingRemote.last;
      return "t50".equals(((LabelState) s.getFunctionToState().get("Title")).getText())
          && ((SliderState) s.getFunctionToState().get("Volume")).getValue() == 50;
    });
  }
}
