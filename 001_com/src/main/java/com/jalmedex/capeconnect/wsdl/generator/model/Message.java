package com.jalmedex.capeconnect.wsdl.generator.model;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;

/**
 * This interface represents a Message in the WSDL.
 * <p>
 * No implementations need to support the ability to change the
 * the Name/Element/Parts of a message.
 * <p>
 */
public interface Message extends Comparable{

    /** returns the message name - must not be null */
    public String getName ();

    /** returns the number of parts in this message */
    public int    getPartCount();

    /** returns the names of each part in the message */
    public String[] getPartNames();

    /** returns the data types of each part in the message */
    public DataType[] getDataTypes();

    /** returns the data type of the named part */
    public DataType getPartType(String partName);
}
