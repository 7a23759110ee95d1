package torvano;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import melratec.MelraTec;

import veldalio.ButtonAdvertisement;
import veldalio.ButtonState;
import veldalio.ComponentAdvertisement;
import veldalio.ComponentState;
import veldalio.DeviceDefinition;
import veldalio.GenericDeviceAgent;
import veldalio.SliderAdvertisement;
import veldalio.SliderState;

//Implement a Winamp agent
public class WinampAgent implements DeviceDefinition {
	//Define messages for commands
	private static final int PREVIOUS_TRACK = 40044;
	/**
	 * WM_COMMAND identifiers, passed as wParam by sendCommand.
	 */
	private static final int NEXT_TRACK = 40048;
	private static final int PLAY = 40045;
	private static final int PAUSE = 40046;
	private static final int STOP = 40047;
	private static final int FAST_FORWARD = 40148;
	private static final int REWIND = 40144;
	private static final int VOLUME_UP = 40058;
	private static final int VOLUME_DOWN = 40059;

	/**
	 * WM_USER request codes, passed as lParam by sendUser.
	 */
	private static final int STATUS = 104;
	private static final int TRACK_STATUS = 105;
	private static final int SEEK_TO = 106;
	private static final int SET_VOLUME = 122;

	//Force the loading of the native library for calling Windows messages
	static {
		// Runs once when the class is first used; if the library is missing, the class fails to
		// load before any MelraTec call.
		System.loadLibrary("MelraTec");
	}

	//Handle of the Winamp window
	private int hWnd = 0;
	//Grid origin for the component layout
	private int x = 0;
	private int y = 1;
	//Hold the device IP address
	private String ip;
	//Hold the component advertisements
	private Hashtable adTable;
	//Hold the help text
	private Hashtable helpTable;
	//Hold the function names
	private String functions[] = {"Song Title", "Play", "Stop", "Previous", "Next", "FastForward", "Rewind", "Pause", "Volume"};

	//Hold our agent for GUI callbacks
	GenericDeviceAgent agent;

	//Refresh the Winamp information periodically
	private RefreshTask task;

	public WinampAgent() {
		//Attempt to find the Winamp window
		hWnd = MelraTec.findWindow("Winamp v1.x");
		// Returning here leaves the tables, task and ip unset and shows no window.
		if (hWnd == 0) {
			JOptionPane.showMessageDialog(null, "Winamp is not running.", "Could not load agent", JOptionPane.ERROR_MESSAGE);
			return;
		}

		//Hold component advertisements
		adTable = new Hashtable();

		// reactToSlider and getState treat this value as a percentage of the track length.
		adTable.put("Song Title", new SliderAdvertisement("Song Title", 
				0, 100, 0, x, 5*y, y));
		// The 0-255 value goes straight to setVolume.
		adTable.put("Volume", new SliderAdvertisement("Volume", 
				0, 255, 0, x+1, 5*y, y));
		adTable.put("Previous", new ButtonAdvertisement("Previous", false, 
				"PREVIOUS", 0, y+2));
		adTable.put("Rewind", new ButtonAdvertisement("Rewind", false, 
				"REWIND", x+1, y+2));
		adTable.put("FastForward", new ButtonAdvertisement("FastForward", false, 
				"FASTFORWARD", x+3, y+2));
		adTable.put("Next", new ButtonAdvertisement("Next", false, 
				"NEXT", x+4, y+2));
		adTable.put("Play", new ButtonAdvertisement("Play", false, 
				"PLAY", 0, y+1, 2*y, y));
		adTable.put("Pause", new ButtonAdvertisement("Pause", false, 
				"PAUSE", x+2, y+1));
		adTable.put("Stop", new ButtonAdvertisement("Stop", false, 
				"STOP", x+3, y+1, 2*y, y));

		//Hold the help text
		helpTable = new Hashtable();
		helpTable.put("Song Title", "");
		helpTable.put("Volume", "");
		helpTable.put("Previous", "Go to the previous track");
		helpTable.put("Rewind", "Go back 5 seconds");
		helpTable.put("FastForward", "Go ahead 5 seconds");
		helpTable.put("Next", "Go to the next track");
		helpTable.put("Play", "Play the current track");
		helpTable.put("Pause", "Pause or unpause the current track");
		helpTable.put("Stop", "Stop the current track");

		//Create a new timer to hold our refresh task
		final Timer timer = new Timer(false);
		//Every five seconds, grab all controls
		task = new RefreshTask(this);
		// The first run is immediate but does nothing until setAgent is called. The timer thread
		// is not a daemon, so it keeps the JVM alive until the cancel in windowClosing.
		timer.scheduleAtFixedRate(task, 0, 5000); 

		//Get the device local IP
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		JFrame frame = new JFrame("WinampAgent");
		frame.getContentPane().add(new JLabel("Close this window to close the agent"));
		//Shut down the agent when the window is closed
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Cancel first so no further refresh is scheduled once the agent closes.
				timer.cancel();
				agent.closeAgent();
			}
		});
		frame.pack();
		frame.show();
	}

	//A task to refresh the Winamp state periodically
	static class RefreshTask extends TimerTask {
		private final WinampAgent winamp;

		//Hold a reference to winamp
		RefreshTask(WinampAgent w) {winamp = w;}

		//Send the device state every five seconds
		public void run() {
			//The agent has not started yet
			if (winamp.agent == null) return;

			//The components to refresh
			String[] cs = new String[] {"Pause", "Stop", "Song Title", "Volume"};
			//Find the states of the components
			ComponentState[] states = new ComponentState[cs.length];
			// Each getState call sends one or more native messages to Winamp.
			for (int i=0; i<cs.length; i++)
				states[i] = winamp.getState(cs[i]);

			//Refresh the components
			winamp.agent.changeState(cs, states);
		}
	}

	//Send Winamp a command
	private long sendCommand(int cmd) {
		// The command id goes in wParam and lParam is 0.
		return MelraTec.sendMessage(hWnd, MelraTec.WM_COMMAND, cmd, 0);
	}

	//Send Winamp a user command with default arguments
	private long sendUser(int cmd) {return sendUser(0, cmd);}

	//Send Winamp a user command with arguments
	private long sendUser(int arg1, int cmd) {
		// The request code is lParam and its argument is wParam.
		return MelraTec.sendMessage(hWnd, MelraTec.WM_USER, arg1, cmd);
	}

	//Get the playback status
	private long status() {return sendUser(STATUS);}

	//Find if winamp is currently playing
	public boolean isPlaying() {return status() == 1;}
	//Find if winamp is currently paused
	public boolean isPaused() {return status() == 3;}
	//Find if winamp is currently stopped
	public boolean isStopped() {return !isPlaying() && !isPaused();}

	//Winamp commands
	public void previousTrack() {sendCommand(PREVIOUS_TRACK);}
	public void nextTrack() {sendCommand(NEXT_TRACK);}
	public void play() {sendCommand(PLAY);}
	public void pause() {sendCommand(PAUSE);}
	public void stop() {sendCommand(STOP);}
	public void fastForward() {sendCommand(FAST_FORWARD);}
	public void rewind() {sendCommand(REWIND);}
	public void volumeUp() {sendCommand(VOLUME_UP);}
	public void volumeDown() {sendCommand(VOLUME_DOWN);}

	//Get the current position in milliseconds
	public long getTrackPosition() {return sendUser(0, TRACK_STATUS);}
	//Set the current position in milliseconds
	public void setTrackPosition(int p) {sendUser(p, SEEK_TO);}
	//Get the track length in seconds
	public long getTrackLength() {return sendUser(1, TRACK_STATUS);}

	//Get the Winamp volume
	public long getVolume() {return sendUser(-666, SET_VOLUME);}
	//Set the Winamp volume
	public void setVolume(int volume) {sendUser(volume, SET_VOLUME);}

	//Parse the track title from the window title
	public String getTrackTitle() {
		// Winamp titles read "<track> - Winamp", so "1. Song - Winamp" gives "1. Song".
		// lastIndexOf keeps any earlier " - Winamp" that is part of the track name.
		String title = MelraTec.getWindowText(hWnd);
		int tailIndex = title.lastIndexOf(" - Winamp");
		//No match, Winamp is not playing
		if (tailIndex == -1) return "";
		return title.substring(0, tailIndex);
	}

	public String getName() {return "Winamp";}
	/**
	 * If the IP lookup failed, the ID ends in "null".
	 */
	public String getID() {return getName() + ip;}
	public String getIcon() {return "CD";}

	public void setAgent(GenericDeviceAgent i) {agent = i;}

	//Actions after a button press
	public void reactToButton(String f, boolean s) {
		// An unknown name sends no command but still triggers a refresh.
		if (f.equals("Play")) play();
		else if (f.equals("Stop")) stop();
		else if (f.equals("Pause")) pause();

		else if (f.equals("Previous")) previousTrack();
		else if (f.equals("Next")) nextTrack();

		else if (f.equals("Rewind")) rewind();
		else if (f.equals("FastForward")) fastForward();

		// Runs the refresh on the caller's thread so the controls update at once instead of at the
		// next five-second tick.
		task.run();
	}

	//Actions after a slider set
	public void reactToSlider(String f, int p) {
		// Position in ms is length in s times p/100 times 1000, which is length*p*10; a 200 s
		// track at p=50 seeks to 100000 ms.
		if (f.equals("Volume")) setVolume(p);
		else if (f.equals("Song Title")) setTrackPosition((int)(getTrackLength()*p*10));

		task.run();
	}

	public String[] getFunctions() {return functions;}

	public String getHelpText(String f) {return (String)helpTable.get(f);}

	public ComponentAdvertisement getAdvertisement(String f) {
		return (ComponentAdvertisement)adTable.get(f);
	}

	//Return different states depending on the state of Winamp
	public ComponentState getState(String f) {
		if (f.equals("Volume"))
			return new SliderState(true, "Volume", (int)getVolume());
		else if (f.equals("Song Title")) {
			// The slider is disabled while Winamp is stopped.
			boolean active = !isStopped();
			String title = getTrackTitle();
			long position = getTrackPosition();
			// This inverts the seek math: 100000 ms / 200 s / 10 gives 50, and integer division
			// truncates to a whole percent.
			long length = getTrackLength();
			//No track length known, show the slider at the start
			return new SliderState(active, title, 
					length == 0 ? 0 : (int)(position/length/10));
		} else if (f.equals("Pause"))
			return new ButtonState(!isStopped(), isPaused());
		else if (f.equals("Stop"))
			return new ButtonState(!isStopped(), false);

		// Play, Previous, Next, Rewind and FastForward are always enabled and never shown pressed.
		return new ButtonState(true, false);
	}

	/**
	 * The refresh timer is stopped only by closing the window, not here.
	 */
	public void shutDown() {}
}
