package veldalio.swt;

import limone.util.Launcher;

/**
 * The launcher of SWTRemoteAgent.
 */
public class SWTRemoteLauncher
{
  /**
   * Prevents initializing this class.
   */
  private SWTRemoteLauncher()
  {
  }

  /**
   * The main method, will launch the full <code>SWTRemoteAgent</code> at the
   * ports of 2223 (mPorts) and 2222 (sPorts).
   * 
   * @param args unused
   */
  public static void main(String args[])
  {
    Launcher.main(new String[]
    { "-newServer", "-load", "veldalio.swt.SWTRemoteAgent", "-name", "Remote",
      "-noExit", "-mPort", "2223", "-sPort", "2222" });
  }
}
