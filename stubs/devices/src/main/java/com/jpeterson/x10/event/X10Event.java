// Stand-in for com.jpeterson.x10.event.X10Event (X10 library): the base of all X10 events.
package com.jpeterson.x10.event;

import java.util.EventObject;

public class X10Event extends EventObject {
    public X10Event(Object source) {
        super(source);
    }
}
