// Stand-in for PersonalJava's com.sun.util.PTimerWentOffEvent: a spec's timer went off.
package com.sun.util;

import java.util.EventObject;

public class PTimerWentOffEvent extends EventObject
{
    public PTimerWentOffEvent(PTimerSpec source)
    {
	super(source);
    }
}
