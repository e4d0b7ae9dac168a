package com.jalmedex.capeconnect.wsdl.generator.model;

/**
 * This interface represents an Operation in the WSDL.
 * <p>
 * No implementations need to support the ability to change the
 * the names/Parts of an operation.
 * <p>
 */
public interface Operation extends Comparable{

    /** returns the operation name - must not be null */
    public String getName ();

    /** returns the name of the schema part of this message. */
    public String getComponentName();

    /** returns all the messages in this operation. */
    public Message[] getMessages();

    /** the input message of this operation or null */
    public Message getInputMessage();

    /** the output message of this operation or null */
    public Message getOutputMessage();

    /** any fault messages of this operation or null */
    public Message[] getFaultMessages();

    /**
     * This is returned as a single String, unlike the message accessors, which return Message
     * objects.
     */
    public String getParameterOrder();

    /** checks if all input/output/fault parameters are unique */
    public boolean hasUniqueMessages();

    /** returns true if this operation is a notification */
    public boolean isOneway();

}
