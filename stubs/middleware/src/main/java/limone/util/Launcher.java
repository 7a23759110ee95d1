/* Stand-in for the limone agent middleware's launcher (see README): only the options this project uses. */
package limone.util;

import limone.LimoneServer;

/**
 * -newServer starts this JVM's server on -sPort, meeting the others on -mPort; -load CLASS -name
 * NAME loads an agent into it (starting the server first if there is none). Returns once the agent
 * is started; the server keeps the JVM running until it is shut down, so -noExit is taken as given.
 */
public class Launcher {
  private Launcher() {
  }

  public static void main(String[] args) {
    boolean newServer = false;
    String load = null;
    String name = null;
    int mPort = 2223;
    int sPort = 2222;
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        case "-newServer": newServer = true; break;
        case "-load": load = args[++i]; break;
        case "-name": name = args[++i]; break;
        case "-mPort": mPort = Integer.parseInt(args[++i]); break;
        case "-sPort": sPort = Integer.parseInt(args[++i]); break;
        case "-noExit": break;
        default: throw new IllegalArgumentException("unknown option " + args[i]);
      }
    }
    try {
      if (newServer || (load != null && LimoneServer.getServer() == null))
        LimoneServer.start(mPort, sPort);
      if (load != null)
        LimoneServer.getServer().load(load, name);
    } catch (Exception e) {
      System.err.println("limone: could not start " + (load == null ? "the server" : load));
      e.printStackTrace();
    }
  }
}
