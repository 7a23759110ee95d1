// Stand-in for com.jpeterson.x10.SerialGateway (X10 library): an X10 interface on a serial port.
package com.jpeterson.x10;

public interface SerialGateway {
    public void setPortName(String portName);
}
