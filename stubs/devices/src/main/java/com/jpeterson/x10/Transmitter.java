// Stand-in for com.jpeterson.x10.Transmitter (X10 library): something that sends X10 events.
package com.jpeterson.x10;

import com.jpeterson.x10.event.X10Event;

import java.io.IOException;

public interface Transmitter {
    public void transmit(X10Event event) throws IOException;
}
