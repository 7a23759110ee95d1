// Stand-in for com.jpeterson.x10.module.CM11A (X10 library and the CM11A power line interface).
// Instead of driving the serial port it logs to stderr each address and function it transmits,
// and, as the power line would, hands the On, Off, Bright and Dim functions it sent back to its
// FunctionListeners, in order, on the gateway's own thread.
package com.jpeterson.x10.module;

import com.jpeterson.x10.SerialGateway;
import com.jpeterson.x10.Transmitter;
import com.jpeterson.x10.event.AddressEvent;
import com.jpeterson.x10.event.BrightEvent;
import com.jpeterson.x10.event.DimEvent;
import com.jpeterson.x10.event.FunctionEvent;
import com.jpeterson.x10.event.FunctionListener;
import com.jpeterson.x10.event.OffEvent;
import com.jpeterson.x10.event.OnEvent;
import com.jpeterson.x10.event.X10Event;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

public class CM11A implements SerialGateway, Transmitter {
    private String portName;
    private final Vector listeners = new Vector();
    private final LinkedBlockingQueue powerLine = new LinkedBlockingQueue();
    private Thread receiver;

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public void addFunctionListener(FunctionListener l) {
        listeners.add(l);
    }

    /**
     * Unlike the library, which opens and sets up the serial port here, this only checks that a
     * port name was set and starts the receiving thread, so any name, even one with no device
     * behind it, succeeds.
     */
    public synchronized void allocate() throws IOException {
        if (portName == null)
            throw new IOException("CM11A: no serial port " + portName);
        receiver = new Thread("CM11A " + portName) {
            public void run() {receive();}
        };
        receiver.setDaemon(true);
        receiver.start();
        log("allocated");
    }

    public synchronized void deallocate() {
        if (receiver == null) return;
        receiver.interrupt();
        receiver = null;
        log("deallocated");
    }

    public synchronized void transmit(X10Event event) throws IOException {
        if (receiver == null) throw new IOException("CM11A: not allocated");
        if (event instanceof AddressEvent) {
            AddressEvent a = (AddressEvent)event;
            log("address " + a.getHouseCode() + a.getDeviceCode());
        } else if (event instanceof FunctionEvent) {
            FunctionEvent f = (FunctionEvent)event;
            String name = f.getClass().getSimpleName().replaceFirst("Event$", "");
            if (f instanceof BrightEvent)
                name += " " + ((BrightEvent)f).getDims() + "/" + ((BrightEvent)f).getDimMax();
            else if (f instanceof DimEvent)
                name += " " + ((DimEvent)f).getDims() + "/" + ((DimEvent)f).getDimMax();
            log("function " + f.getHouseCode() + " " + name);
            powerLine.add(f);
        }
    }

    private void log(String s) {
        System.err.println("CM11A " + portName + ": " + s);
    }

    //Hand each function heard on the power line to the listeners
    private void receive() {
        try {
            while (true) {
                FunctionEvent f = (FunctionEvent)powerLine.take();
                Object[] ls = listeners.toArray();
                for (int i = 0; i < ls.length; i++) {
                    FunctionListener l = (FunctionListener)ls[i];
                    try {
                        if (f instanceof OnEvent) l.functionOn(f);
                        else if (f instanceof OffEvent) l.functionOff(f);
                        else if (f instanceof BrightEvent) l.functionBright(f);
                        else if (f instanceof DimEvent) l.functionDim(f);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
