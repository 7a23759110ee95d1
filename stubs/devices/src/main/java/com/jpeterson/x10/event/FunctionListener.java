// Stand-in for com.jpeterson.x10.event.FunctionListener (X10 library): told of the functions a
// gateway receives from the power line.
package com.jpeterson.x10.event;

import java.util.EventListener;

public interface FunctionListener extends EventListener {
    public void functionOn(FunctionEvent event);
    public void functionOff(FunctionEvent event);
    public void functionBright(FunctionEvent event);
    public void functionDim(FunctionEvent event);
}
