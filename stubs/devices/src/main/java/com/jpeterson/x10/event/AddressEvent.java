// Stand-in for com.jpeterson.x10.event.AddressEvent (X10 library): addresses one module, by house
// code (A-P) and device code (1-16).
package com.jpeterson.x10.event;

public class AddressEvent extends X10Event {
    private final char houseCode;
    private final int deviceCode;

    public AddressEvent(Object source, char houseCode, int deviceCode) {
        super(source);
        this.houseCode = houseCode;
        this.deviceCode = deviceCode;
    }

    public char getHouseCode() {
        return houseCode;
    }

    public int getDeviceCode() {
        return deviceCode;
    }
}
