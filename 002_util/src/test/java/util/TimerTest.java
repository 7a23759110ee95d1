/*
 * Starts TimerRun in a fresh JVM for each mode, with java.base patched from target/classes and the
 * location holding PTimer. It collects stdout and stderr together and checks the printed lines
 * against regular expressions and timing bounds.
 */
package util;

import static org.junit.Assert.assertTrue;

import com.sun.util.PTimer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Test;

/** Each job runs in a child JVM whose java.base is patched with 002_util's classes and the PTimer stand-in. */
public class TimerTest
{
    // a run's time and its thread, one new Thread(task) each
    private static final String RUN = " \\d+ Thread-\\d+\n";

    /**
     * This is the directory or jar the class was loaded from, in a form usable on a module or
     * class path.
     */
    private static String where(Class c) throws Exception
    {
	return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    private static String run(String mode) throws Exception
    {
	// Because stderr is merged into stdout, any error text from the child JVM breaks the matches
	// below.
	Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
	    "--patch-module", "java.base=target/classes" + File.pathSeparator + where(PTimer.class),
	    "-cp", where(TimerRun.class), TimerRun.class.getName(), mode)
	    .redirectErrorStream(true).start();
	BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
	StringBuilder out = new StringBuilder();
	// Reading to end of stream returns only after the child closes its output, normally at its
	// System.exit.
	for (String l; (l = r.readLine()) != null; ) {
	    out.append(l).append('\n');
	}
	return out.toString();
    }

    @Test
    public void scheduleRunsTaskOnceInNewThreadAfterDelay() throws Exception
    {
	String out = run("once");
	assertTrue(out, out.matches("once" + RUN));
	// The second space-separated field is the elapsed time, so "once 305 Thread-1" yields 305.
	assertTrue(out, Integer.parseInt(out.split(" ")[1]) >= 300);
    }

    @Test
    public void scheduleAtFixedRateRunsTaskEveryInterval() throws Exception
    {
	String out = run("rate");
	// Splitting on the whole tick pattern gives one piece more than there are matches, so
	// subtracting 1 counts the ticks.
	int ticks = out.split("tick" + RUN, -1).length - 1;
	assertTrue(out, ticks >= 3 && ticks <= 6);
    }

    @Test
    public void cancelStopsEveryTaskAndTimerSchedulesAfter() throws Exception
    {
	String out = run("cancel");
	assertTrue(out, out.matches("tick" + RUN + "cancel\nagain" + RUN));
    }
}
