// Stand-in for com.jpeterson.x10.event.OffEvent (X10 library): the Off function.
package com.jpeterson.x10.event;

public class OffEvent extends FunctionEvent {
    public OffEvent(Object source, char houseCode) {
        super(source, houseCode);
    }
}
