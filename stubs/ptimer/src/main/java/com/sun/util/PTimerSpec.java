// Stand-in for PersonalJava's com.sun.util.PTimerSpec: what PTimer fires, when, and to whom.
package com.sun.util;

import java.util.Vector;

public class PTimerSpec
{
    private long delay;
    private boolean repeat;
    private final Vector listeners = new Vector();

    public void setDelayTime(long delay)
    {
	this.delay = delay;
    }

    public void setRepeat(boolean repeat)
    {
	this.repeat = repeat;
    }

    public void addPTimerWentOffListener(PTimerWentOffListener l)
    {
	listeners.addElement(l);
    }

    long getDelayTime()
    {
	return delay;
    }

    boolean isRepeat()
    {
	return repeat;
    }

    void notifyListeners(PTimerWentOffEvent event)
    {
	for (int i = 0; i < listeners.size(); i++) {
	    ((PTimerWentOffListener) listeners.elementAt(i)).timerWentOff(event);
	}
    }
}
