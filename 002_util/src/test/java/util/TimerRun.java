/*
 * Runs as a child-JVM program that schedules TimerTasks in the mode named by args[0]. Each task
 * prints its name, the milliseconds since class load and its thread name, and the program then
 * exits after a fixed wait so TimerTest can read the output.
 */
package util;

import java.util.Timer;
import java.util.TimerTask;

/** Run by TimerTest in a child JVM whose java.base holds 002_util's Timer; prints what its tasks did. */
public class TimerRun
{
    static final long start = System.currentTimeMillis();

    static TimerTask task(final String name)
    {
	return new TimerTask() {
	    public void run() {
		System.out.println(name + " " + (System.currentTimeMillis() - start) + " "
				   + Thread.currentThread().getName());
	    }
	};
    }

    public static void main(String[] args) throws Exception
    {
	Timer t = new Timer();
	if (args[0].equals("once")) {
	    t.schedule(task("once"), 300);
	} else if (args[0].equals("rate")) {
	    t.scheduleAtFixedRate(task("tick"), 5000, 200);
	    Thread.sleep(1100);
	    t.cancel();
	} else {
	    // The late task falls due at 1500 ms, after the cancel at 750 ms.
	    t.schedule(task("late"), 1500);
	    t.scheduleAtFixedRate(task("tick"), 0, 500);
	    Thread.sleep(750);
	    t.cancel();
	    System.out.println("cancel");
	    t.schedule(task("again"), 100);
	}
	Thread.sleep(1200);
	// System.exit ends the JVM even while a timer thread is still alive.
	System.exit(0);
    }
}
