/*
 * Source of the operations and the related type iterators that WSDL generation consumes.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import java.util.Iterator;

public abstract interface OperationFinder {
    public abstract Operation[] getOperations();

    public abstract Iterator getTypes();

    public abstract Iterator getDeclSpecTypes();
}
