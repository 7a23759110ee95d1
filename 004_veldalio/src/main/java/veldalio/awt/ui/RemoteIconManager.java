/*
 * Turns symbolic icon names into short text labels for buttons, for example "PLAY" into "|>". The
 * table is built on the first lookup, and lookups are synchronized so it is built only once. An
 * unknown name returns null.
 */
package veldalio.awt.ui;

import java.util.Hashtable;

/**
 * Connects symbolic icon names to their appropriate
 * label.
 */
public abstract class RemoteIconManager
{
    private static Hashtable labelMap;
    private static boolean initialized = false;
    
    private static synchronized void initialize()
    {
	//Map icon name to associated label
	labelMap = new Hashtable();
	labelMap.put("POWER", "Power");
	labelMap.put("MUTE", "Mute");
	labelMap.put("PLAY", "|>");
	labelMap.put("STOP", "[]");
	labelMap.put("PAUSE", "||");
	labelMap.put("RECORD", "O");
	labelMap.put("FASTFORWARD", ">>");
	labelMap.put("REWIND", "<<");
	labelMap.put("PREVIOUS", "|<");
	labelMap.put("NEXT", ">|");
	labelMap.put("ARROWLEFT", "<-");
	labelMap.put("ARROWRIGHT", "->");
	labelMap.put("ARROWUP", "^");
	labelMap.put("ARROWDOWN", "v");
	labelMap.put("ARROWENTER", "<-'");
	// The flag is set only after every entry is in the table, so a lookup never sees a half-built
	// map.
	initialized = true;
    }
    
    private RemoteIconManager() {}

    public static synchronized String iconLabel(String icon)
    {
	if(!initialized)
	    initialize();
	return (String)labelMap.get(icon);
    }
}
