// Stand-in for com.jpeterson.x10.event.OnEvent (X10 library): the On function.
package com.jpeterson.x10.event;

public class OnEvent extends FunctionEvent {
    public OnEvent(Object source, char houseCode) {
        super(source, houseCode);
    }
}
