// Stand-in for javax.comm.CommPortIdentifier (Java Communications API): lists this machine's
// serial ports, /dev/ttyS*, /dev/ttyUSB* and /dev/ttyACM*, by name.
package javax.comm;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    public static Enumeration getPortIdentifiers() {
        Vector ports = new Vector();
        String[] names = new File("/dev").list();
        if (names == null) return ports.elements();
        Arrays.sort(names);
        String[] prefixes = {"ttyS", "ttyUSB", "ttyACM"};
        for (int p = 0; p < prefixes.length; p++)
            for (int i = 0; i < names.length; i++)
                if (names[i].matches(prefixes[p] + "[0-9]+"))
                    ports.add(new CommPortIdentifier("/dev/" + names[i]));
        return ports.elements();
    }

    public String getName() {
        return name;
    }

    /**
     * Every port this stub lists is serial, so this always returns PORT_SERIAL, whereas the real
     * API also lists parallel ports, whose type is PORT_PARALLEL.
     */
    public int getPortType() {
        return PORT_SERIAL;
    }
}
