// Stand-in for com.jpeterson.x10.event.BrightEvent (X10 library): the Bright function, by dims steps out
// of dimMax.
package com.jpeterson.x10.event;

public class BrightEvent extends FunctionEvent {
    private final int dims;
    private final int dimMax;

    public BrightEvent(Object source, char houseCode, int dims, int dimMax) {
        super(source, houseCode);
        this.dims = dims;
        this.dimMax = dimMax;
    }

    public int getDims() {
        return dims;
    }

    public int getDimMax() {
        return dimMax;
    }
}
