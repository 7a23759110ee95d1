// Stand-in for PersonalJava's com.sun.util.PTimerWentOffListener: told when a spec's timer goes off.
package com.sun.util;

public interface PTimerWentOffListener
{
    void timerWentOff(PTimerWentOffEvent event);
}
