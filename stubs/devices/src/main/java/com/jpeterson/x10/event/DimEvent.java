// Stand-in for com.jpeterson.x10.event.DimEvent (X10 library): the Dim function, by dims steps out
// of dimMax.
package com.jpeterson.x10.event;

public class DimEvent extends FunctionEvent {
    private final int dims;
    private final int dimMax;

    public DimEvent(Object source, char houseCode, int dims, int dimMax) {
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
