// Stand-in for PersonalJava's com.sun.util.PTimer, which this machine lacks: it fires each
// scheduled spec's listeners after the spec's delay, again every delay while the spec repeats,
// until the spec is descheduled. Each scheduled spec gets a thread of its own; it does not use
// java.util.Timer, which 002_util replaces.
package com.sun.util;

import java.util.Hashtable;

public class PTimer
{
    private static final PTimer timer = new PTimer();

    // spec -> the thread that fires it, while it is scheduled
    private final Hashtable running = new Hashtable();

    public static PTimer getTimer()
    {
	return timer;
    }

    public void schedule(final PTimerSpec spec)
    {
	Thread t = new Thread("PTimer") {
	    public void run() {
		fire(spec, this);
	    }
	};
	running.put(spec, t);
	t.start();
    }

    public void deschedule(PTimerSpec spec)
    {
	Thread t = (Thread) running.remove(spec);
	if (t != null) {
	    t.interrupt();
	}
    }

    private void fire(PTimerSpec spec, Thread self)
    {
	long next = System.currentTimeMillis();
	while (true) {
	    next += spec.getDelayTime();
	    try {
		Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
	    } catch (InterruptedException e) {
		return;
	    }
	    synchronized (running) {
		if (running.get(spec) != self) {
		    return;
		}
		if (!spec.isRepeat()) {
		    running.remove(spec);
		}
		// under the lock, so that nothing fires once deschedule() has returned
		spec.notifyListeners(new PTimerWentOffEvent(spec));
	    }
	    if (!spec.isRepeat()) {
		return;
	    }
	}
    }
}
