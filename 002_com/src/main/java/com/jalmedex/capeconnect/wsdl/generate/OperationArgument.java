/*
 * Describes one operation argument: its name, its DataType, and its direction as one of the three
 * constants declared here.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;

public abstract interface OperationArgument {
    /**
     * Direction codes returned by getDirection: in only, out only, or both.
     */
    public static final int IN = 0;
    public static final int OUT = 1;
    public static final int INOUT = 2;

    public abstract String getName();

    public abstract int getDirection();

    public abstract DataType getType();
}
