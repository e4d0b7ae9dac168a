package com.jalmedex.capeconnect.wsdl.generator.model;

/**
 * This interface represents a PortType block in the WSDL.
 * <p>
 * No implementations need to support the ability to change the
 * the PortType name/Operations list.
 * <p>
 */
public interface PortType extends Comparable{

    /** returns the port type name - must not be null */
    public String getName ();

    /** returns the name of the schema part of this message. */
    public String getComponentName();

    /** returns the number of operations in this port type */
    public int    getOperationCount();

    /**
     * returns a list of the operations for this port type.
     * This is a direct list and not a copy, so must not be modiefied.
     */
    public Operation[] getOperations();
}
