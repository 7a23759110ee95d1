/*
 * Finds a media player window through native MelraTec calls, drives it with WM_COMMAND and WM_USER
 * messages, and presents it as a device of buttons and sliders. The constructor looks up the
 * window and fills the advertisement and help tables, keyed by the names in functions. It then
 * starts a timer that pushes fresh states every five seconds, and opens a small frame whose
 * closing ends the process. Button and slider callbacks send the matching message and then refresh
 * the states at once. Timer refreshes do nothing until setAgent supplies an agent.
 */
package torvano;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

import melratec.MelraTec;

import veldalio.ButtonAdvertisement;
import veldalio.ButtonState;
import veldalio.ComponentAdvertisement;
import veldalio.ComponentState;
import veldalio.DeviceDefinition;
import veldalio.GenericDeviceAgent;
import veldalio.SliderAdvertisement;
import veldalio.SliderState;

public class WinampAgent implements DeviceDefinition{
	/**
	 * Command identifiers, sent by sendCommand as the wParam of WM_COMMAND.
	 */
	private static final int PREVIOUS_TRACK = 40044;
	private static final int NEXT_TRACK = 40048;
	private static final int PLAY = 40045;
	private static final int PAUSE = 40046;
	private static final int STOP = 40047;
	private static final int FAST_FORWARD = 40148;
	private static final int REWIND = 40144;
	private static final int VOLUME_UP = 40058;
	private static final int VOLUME_DOWN = 40059;
	/**
	 * Codes from here down go as the lParam of WM_USER through sendUser, with any argument in
	 * wParam.
	 */
	private static final int STATUS = 104;
	private static final int TRACK_STATUS = 105;
	private static final int SEEK_TO = 106;
	private static final int SET_VOLUME = 122;
	static {
		// The native library must be loaded before any MelraTec call.
		System.loadLibrary("MelraTec");
	}
	/**
	 * Both tables use the same nine keys as functions, so a name outside that list gives null from
	 * getAdvertisement and getHelpText.
	 */
	private Hashtable adTable, helpTable;	// maps from function names to component advertisements and help text
	/**
	 * Holds the last value passed to setVolume; getState reports this cached value rather than
	 * asking the window, so it reads 0 until a Volume slider event arrives.
	 */
	private int volume = 0;
	private String functions[] = { "Song Title", "Play", "Stop", "Previous", "Next", "FastForward", "Rewind", "Pause",
			"Volume" };
	/**
	 * Stays null until setAgent is called, and RefreshTask returns early while it is null.
	 */
	GenericDeviceAgent agent;
	private RefreshTask task;
	private String ip;
		
	/**
	 * A value of 0 means findWindow found no window, which is what isConnected tests; every
	 * message goes to whatever handle is stored here.
	 */
	private int hWnd = 0;
	private int x = 0, y = 1;

	public WinampAgent() {
		connect();
		
		adTable = new Hashtable();
 
		adTable.put("Song Title", new SliderAdvertisement("Song Title", 0, 100, 0, 0, 5, 1));

		adTable.put("Volume", new SliderAdvertisement("Volume", 0, 255, 0, 1, 5, 1));

		adTable.put("Previous", new ButtonAdvertisement("Previous", false, "PREVIOUS", 0, 3));
		adTable.put("Rewind", new ButtonAdvertisement("Rewind", false, "REWIND", 1, 3));
		adTable.put("FastForward", new ButtonAdvertisement("FastForward", false, "FASTFORWARD", 3, 3));
		adTable.put("Next", new ButtonAdvertisement("Next", false, "NEXT", 4, 3));

		adTable.put("Play", new ButtonAdvertisement("Play", false, "PLAY", 0, 2, 2, 1));
		adTable.put("Pause", new ButtonAdvertisement("Pause", false, "PAUSE", 2, 2));
		adTable.put("Stop", new ButtonAdvertisement("Stop", false, "STOP", 3, 2, 2, 1));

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

		// A non-daemon timer thread keeps the JVM running after the constructor returns; the first
		// run has no delay and usually finds agent still null.
		Timer t = new Timer(false);
		task = new RefreshTask(this);
		t.scheduleAtFixedRate(task, 0, 5000);
		
		// If the lookup fails, ip stays null and getID appends the text null to the name.
		try {
			ip=InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		JFrame f = new JFrame("WinampAgent");
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The timer is cancelled before exit, so no refresh fires while the process shuts
                // down.
                t.cancel();
				System.exit(0);
            }
        });

		f.setSize(100, 50);
		f.show();
	}
	
	static class RefreshTask extends TimerTask
	{
		private final WinampAgent owner;
		
		RefreshTask(WinampAgent owner)
		{
			this.owner = owner;
		}
		
		/**
		 * Also called directly from reactToButton and reactToSlider on the caller's thread, so it
		 * can overlap a timer run.
		 */
		public void run() {
			if(owner.agent == null)
				return;
			
			// Only these four states can change without a press; the other functions always report
			// the default state from getState.
			String toCheck[] = { "Pause","Stop", "Song Title", "Volume" };
			ComponentState cs[] = new ComponentState[toCheck.length];
			for(int i = 0; i < toCheck.length; i++)
				cs[i] = owner.getState(toCheck[i]);
			owner.agent.changeState(toCheck, cs);
		}
	}

	public void connect(){
		hWnd = MelraTec.findWindow("Winamp v1.x");
	}
	public boolean isConnected(){
		return hWnd != 0;
	}
	private long sendCommand(int c){
		return MelraTec.sendMessage(hWnd, MelraTec.WM_COMMAND, c, 0);	
	}
	private long sendUser(int c){
		return sendUser(0, c);
	}
	private long sendUser(int wp, int lp){
		return MelraTec.sendMessage(hWnd, MelraTec.WM_USER, wp, lp);
	}
	/**
	 * Each call sends a fresh message, so isStopped costs two round trips; any reply other than 1
	 * or 3 counts as stopped.
	 */
	private long status(){
		return sendUser(STATUS);
	}
	public boolean isPlaying(){
		return status() == 1;
	}
	public boolean isPaused(){
		return status() == 3;
	}
	public boolean isStopped(){
		return !isPlaying() && !isPaused();
	}
	public void  previousTrack(){
		sendCommand(PREVIOUS_TRACK);
	}
	public void  nextTrack(){
		sendCommand(NEXT_TRACK);
	}
	public void  play(){
			sendCommand(PLAY);
	}
	public void  pause(){
		sendCommand(PAUSE);
	}
	public void  stop(){
		sendCommand(STOP);
	}
	public void  fastForward(){
		sendCommand(FAST_FORWARD);
	}
	public void  rewind(){
		sendCommand(REWIND);
	}
	public void  volumeUp(){
		sendCommand(VOLUME_UP);
	}
	public void  volumeDown(){
		sendCommand(VOLUME_DOWN);
	}
	/**
	 * The same TRACK_STATUS code serves both values: wParam 0 here and 1 in getTrackLength.
	 */
	public long getTrackPosition(){
		return sendUser(0, TRACK_STATUS);
	}
	public void setTrackPosition(int i){
		sendUser(i, SEEK_TO);
	}
	public long getTrackLength(){
		return sendUser(1, TRACK_STATUS);
	}
	public void setVolume(int i){
		volume = i;
		sendUser(i, SET_VOLUME);
	}
	/**
	 * The title is the window text before the last occurrence of the suffix, so a title that
	 * itself contains " - " is kept whole; without the suffix the result is empty.
	 */
	public String getTrackTitle(){
		String r = MelraTec.getWindowText(hWnd);
		int i = r.lastIndexOf(" - Winamp");		
		if(i == -1)
			return "";
		return r.substring(0,i);
	}
	public String getName(){
		return "Winamp";
	}
	/**
	 * Appending the local address keeps IDs distinct for agents on different hosts.
	 */
	public String getID(){
		return this.getName()+ip;
	}
	public String getIcon(){
		return "CD";
	}
	public void setAgent(GenericDeviceAgent a){
		this.agent=a;
	}

	/**
	 * The state flag is ignored, so every event acts like a press; an unknown name sends nothing
	 * but still triggers the refresh below.
	 */
	public void reactToButton(String button, boolean state) {
		if(button.equals("Play"))
			play();
		else if(button.equals("Stop"))
			stop();
		else if(button.equals("Pause"))
			pause();
		else if(button.equals("Previous"))
			previousTrack();
		else if(button.equals("Next"))
			nextTrack();
		else if(button.equals("Rewind"))
			rewind();
		else if(button.equals("FastForward"))
			fastForward();
		
		// Pushes the new states right away instead of waiting up to five seconds for the timer.
		task.run();
	}

	public void reactToSlider(String slider, int position) {
		if(slider.equals("Volume"))
			setVolume(position);
		else if(slider.equals("Song Title"))
			setTrackPosition((int)(getTrackLength() * position * 10));
		task.run();
	}

	public String[] getFunctions() {
		return functions;
	}

	/**
	 * Return help text for the given function.
	 */
	public String getHelpText(String functionName) {
		return (String)helpTable.get(functionName);
	}

	/**
	 * Return the advertisement of the component associated with the function name.
	 */
	public ComponentAdvertisement getAdvertisement(String functionName) {
		return (ComponentAdvertisement)adTable.get(functionName);
	}

	/**
	 * Return the state of the component associated with the function name.
	 */
	public ComponentState getState(String functionName) {

		// Play, Previous, Next, Rewind and FastForward fall through to the last branch: always
		// enabled and never pressed.
		if(functionName.equals("Volume"))
			return new SliderState(true, "Volume", volume);
		else if(functionName.equals("Song Title")) {
			// Position is divided by length and then by 10, the inverse of reactToSlider: a
			// position of 60000 with a length of 200 gives 30, and a slider value of 30 seeks to
			// 200 * 30 * 10 = 60000. With no track length known the slider shows the start.
			long length = getTrackLength();
			int percentage = length == 0 ? 0 : (int)(getTrackPosition() / length / 10);
			return new SliderState(!isStopped(), getTrackTitle(), percentage);
		}
		else if(functionName.equals("Pause"))
			return new ButtonState(!isStopped(), isPaused());
		else if(functionName.equals("Stop"))
			return new ButtonState(!isStopped(), false);
		else return new ButtonState(true, false);
	}

	// we don't need to do anything on shutdown
	public void shutDown() {
	}
}
