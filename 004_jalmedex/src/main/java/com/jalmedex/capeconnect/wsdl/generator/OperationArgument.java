package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;

/**
 * An OperationArgument represents am argument to an Operation.
 * An Operation can have one or more arguments.
 */

public interface OperationArgument {

    /**
     * Direction values returned by getDirection(). Arguments with INOUT are both sent and
     * returned.
     */
    int IN = 0;
    int OUT = 1;
    int INOUT = 2;
    
    /**
     * Gets the name of the argument.
     */
    public String getName();    
        
    /**
     * Gets the direction of the argument;
     * either <code>IN</code>, <code>OUT</code> or <code>INOUT</code>.
     * @return an <code>int</code> representing the direction of the argument
     */
    public int getDirection();    
    
    /**
     * Gets the <code>DataType</code> of the argument.
     */
    public DataType getType();
}
