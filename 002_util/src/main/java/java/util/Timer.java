package java.util;

import com.sun.util.PTimer;
import com.sun.util.PTimerSpec;
import com.sun.util.PTimerWentOffEvent;
import com.sun.util.PTimerWentOffListener;

/**
 * Timers take care of firing off events for you; each task is run
 * in a new thread when its timer goes off.  To use a Timer:
 *
 * <pre>
 * Timer t = new Timer();
 * t.schedule(new TimerTask () { public void run() { doSomething(); } }, 5000);
 * </pre>
 */
public class Timer
{
    private PTimer timer;
    private Vector  specs;

    public Timer()
    {
	specs = new Vector();
	timer = PTimer.getTimer();
    }

    public Timer(boolean isDaemon)
    {
	this();
	// isDaemon currently ignored
    }


    /**
     * Schedule the given task to run after the specified delay (in
     * milliseconds).
     */
    public void schedule(final TimerTask task, long delay)
    {
	scheduleHelper(task, delay, false);
    }


    /**
     * Schedule the given task to run periodically at the specified
     * interval.  The first time argument is not used.
     */
    public void scheduleAtFixedRate(final TimerTask task,
				    long delay,
				    long interval)
    {
	// The first time argument is dropped and interval serves as both the first delay and the
	// repeat, so (task, 1000, 500) first fires after 500 ms, not 1000.
	scheduleHelper(task, interval, true);
    }


    private void scheduleHelper(final TimerTask task,
				long delay,
				boolean repeat)
    {
	PTimerSpec ts = new PTimerSpec();
	ts.setDelayTime(delay);
	ts.setRepeat(repeat);
	// Each firing starts a fresh thread, so a repeating task can overlap itself when one run
	// outlasts the interval.
	ts.addPTimerWentOffListener(new PTimerWentOffListener() {
	    public void timerWentOff(PTimerWentOffEvent event) {
		(new Thread(task)).start();
	    }
	});
	// Recorded here so cancel() can deschedule it later.
	specs.addElement(ts);
	timer.schedule(ts);
    }

    /**
     * Cancel all scheduled timers and free up any resources they were
     * using.
     */
    public void cancel()
    {
	for (int i = 0; i < specs.size(); i++) {
	    timer.deschedule((PTimerSpec) specs.elementAt(i));
	}

	// The underlying timer is kept, so this Timer can still schedule new tasks after cancel().
	specs.removeAllElements();
    }
}
