/*
 * Read-only view of one callable operation: its name, its return type and its arguments, which are
 * read by index from 0 up to getArgumentCount() minus 1.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;

public abstract interface Operation {
    public abstract String getName();

    public abstract DataType getReturnType();

    public abstract int getArgumentCount();

    public abstract OperationArgument getArgument(int index);
}
