/*
 * Receives device arrivals, departures and state updates from VeldaLioAgent, which adds a device
 * before its first update.
 */
package veldalio;

import limone.AgentID;

public interface VeldaLioGUIManager {

  public void addDevice(AgentID id,
                        AdvertisementInfo info,
                        HelpInfo helpInfo);
  
  public void deleteDevice(String deviceID);
  
  public void update(StateInfo si);
}
