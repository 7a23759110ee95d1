// Stand-in for com.jpeterson.x10.event.FunctionEvent (X10 library): a function sent to the modules
// of a house code that were addressed before it.
package com.jpeterson.x10.event;

public class FunctionEvent extends X10Event {
    private final char houseCode;

    public FunctionEvent(Object source, char houseCode) {
        super(source);
        this.houseCode = houseCode;
    }

    public char getHouseCode() {
        return houseCode;
    }
}
