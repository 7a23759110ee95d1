/*
 * Starts a Limone server, loads the Remote agent against it and then opens a RemoteDisplay on the
 * launching thread. The display is built before the agent is loaded, so the agent's GUI manager
 * finds it already set.
 */
package veldalio.swt;

import limone.LimoneServer;
import limone.util.Launcher;

import veldalio.swt.ui.RemoteDisplay;

public class SWTCarbonRemoteLauncher
{
  /**
   * Package-visible so SWTCarbonRemoteAgent can read it; set once, at the start of main.
   */
  static RemoteDisplay display;

  private SWTCarbonRemoteLauncher()
  {
  }

  public static void main(String args[])
  {
    display = new RemoteDisplay();
    display.onClose(new Runnable()
    {
      public void run()
      {
        LimoneServer.getServer().shutdown();
      }
    });

    Launcher.main(new String[]
    { "-newServer", "-mPort", "2223", "-sPort", "2222" });
    Launcher.main(new String[]
    { "-load", "veldalio.swt.SWTCarbonRemoteAgent", "-name", "Remote",
      "-noExit", "-mPort", "2223", "-sPort", "2222" });
    display.open();
  }
}
