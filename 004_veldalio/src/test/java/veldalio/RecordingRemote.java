/*
 * Is its own GUI manager, so each device the agent adds appends its device ID to the static added
 * list and each update replaces last; tests on other threads poll both.
 */
package veldalio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import limone.AgentID;

/** A remote agent whose GUI manager records what it is given. */
public class RecordingRemote extends VeldaLioAgent implements VeldaLioGUIManager {
  /**
   * Copy-on-write, so test threads can read it while agent threads append.
   */
  static final List<String> added = new CopyOnWriteArrayList<>();
  static volatile StateInfo last;

  public RecordingRemote(AgentID id, String name) {
    super(id, name);
  }

  protected void instantiateGUIManager() {
    gm = this;
  }

  public void addDevice(AgentID id, AdvertisementInfo advt, HelpInfo helpt) {
    added.add(advt.getDeviceID());
  }

  public void deleteDevice(String deviceID) {
  }

  public void update(StateInfo si) {
    last = si;
  }
}
