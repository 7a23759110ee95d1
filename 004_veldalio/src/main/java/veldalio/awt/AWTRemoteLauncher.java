package veldalio.awt;

import limone.util.Launcher;

public class AWTRemoteLauncher
{
    private AWTRemoteLauncher() {}
    
    public static void main(String[] args)
    {
	// Start a new limone server, then load the remote agent into it
	Launcher.main(new String[] {"-newServer", "-mPort", "2223", "-sPort", "2222"});
        // Both calls must use the same -mPort and -sPort values, so the agent joins the server
        // started above.
        Launcher.main(new String[] {"-load", "veldalio.awt.AWTRemoteAgent", "-name", "Remote",
                                    "-noExit", "-mPort", "2223", "-sPort", "2222"});
    }
}
