/*
 * Builds the qualified names for the addressing fault codes and for the reference-parameter marker
 * attribute once, in the constructor, all in the target namespace of the supplied core constants.
 * The getters then hand back those cached names. The class is abstract, so subclasses supply any
 * interface methods it does not implement.
 */
package com.jalmedex.ws.addressing.soap.impl;

import com.jalmedex.ws.addressing.AddressingConstants;
import com.jalmedex.ws.addressing.soap.SOAPAddressingConstants;

import javax.xml.namespace.QName;

public abstract class SOAPAddressingConstantsImpl
    implements SOAPAddressingConstants
{

    /**
     * Both the namespace source for every name below and the object returned by getCoreConstants.
     */
    private AddressingConstants coreConstants;

    /**
     * Property identifier for a reference parameter
     */
    private QName isReferenceParameterQName;

    /**
     * Property identifier for the InvalidAddressingHeader fault name
     */
    private QName invalidAddressingHeaderQName;

    /**
     * Property identifier for the InvalidAddress fault name
     */
    private QName invalidAddressQName;

    /**
     * Property identifier for the InvalidEPR problem QName
     */
    private QName invalidEPRQName;

    /**
     * Property identifier for the InvalidCardinality problem QName
     */
    private QName invalidCardinalityQName;

	/**
     * Property identifier for the MissingAddressInEPR problem QName
     */
    private QName missingAddressInEPRQName;

    /**
     * Property identifier for the DuplicateMessageID problem QName
     */
    private QName duplicateMessageIDQName;

    /**
     * Property identifier for the ActionMismatch problem QName
     */
    private QName actionMismatchQName;

    /**
     * Property identifier for the MessageAddressingHeaderRequired problem QName
     */
    private QName messageAddressingHeaderRequiredQName;
    
	/**
	 * The wsa:DestinationUnreachable problem QName
	 */
	private QName destinationUnreachableQName;
	
	/**
	 * The wsa:ActionNotSupported problem QName
	 */
	private QName actionNotSupportedQName;
    
	/**
	 * The wsa:EndpointUnavailable problem QName
	 */
	private QName endpointUnavailableQName;
	
    /**
     * coreConstants must not be null, since its getTargetNamespace call on the next line would
     * throw a NullPointerException.
     */
    public SOAPAddressingConstantsImpl(final AddressingConstants coreConstants)
    {
        this.coreConstants = coreConstants;

        // Only the local parts below are fixed, so core constants with a different target
        // namespace move every fault name and the marker attribute into that namespace.
        final String wsns = coreConstants.getTargetNamespace();

        // The binding's writeReferenceParameter sets this attribute to "true" on each reference
        // parameter it copies into a header.
        isReferenceParameterQName = new QName(wsns, "IsReferenceParameter");

        // The binding uses this as the subcode for invalid-header faults, with the names from
        // InvalidAddress to ActionMismatch as sub-subcodes. When a sub-subcode is present,
        // writeAddressingException writes it as the fault code in place of the subcode.
        invalidAddressingHeaderQName = new QName(
            wsns, "InvalidAddressingHeader");

        invalidAddressQName = new QName(
            wsns, "InvalidAddress");

        invalidEPRQName = new QName(
            wsns, "InvalidEPR");

        invalidCardinalityQName = new QName(
            wsns, "InvalidCardinality");

        missingAddressInEPRQName = new QName(
            wsns, "MissingAddressInEPR");

        duplicateMessageIDQName = new QName(
            wsns, "DuplicateMessageID");

        actionMismatchQName = new QName(
            wsns, "ActionMismatch");

        // The binding uses this name and the three after it as the subcode alone, with no
        // sub-subcode.
        messageAddressingHeaderRequiredQName = new QName(
            wsns, "MessageAddressingHeaderRequired");

        destinationUnreachableQName = new QName(
            wsns, "DestinationUnreachable");

		actionNotSupportedQName = new QName(
		    wsns, "ActionNotSupported");

		endpointUnavailableQName = new QName(
		    wsns, "EndpointUnavailable");
    }

    /**
     * Returns the same instance given to the constructor.
     */
    public AddressingConstants getCoreConstants()
    {
        return coreConstants;
    }

    /**
     * Each getter returns the same QName object on every call, since the fields are set only in
     * the constructor.
     */
    public QName getIsReferenceParameterQName()
    {
        return isReferenceParameterQName;
    }

    public QName getInvalidAddressingHeaderQName()
    {
        return invalidAddressingHeaderQName;
    }

    public QName getInvalidAddressQName()
    {
        return invalidAddressQName;
    }

	public QName getInvalidEPRQName()
    {
        return invalidEPRQName;
    }

	public QName getInvalidCardinalityQName()
    {
        return invalidCardinalityQName;
    }

	public QName getMissingAddressInEPRQName()
    {
        return missingAddressInEPRQName;
    }

	public QName getDuplicateMessageIDQName()
    {
        return duplicateMessageIDQName;
    }

	public QName getActionMismatchQName()
    {
        return actionMismatchQName;
    }

    public QName getMessageAddressingHeaderRequiredQName()
    {
        return messageAddressingHeaderRequiredQName;
    }

	public QName getDestinationUnreachableQName()
    {
        return destinationUnreachableQName;
    }

	public QName getActionNotSupportedQName()
    {
        return actionNotSupportedQName;
    }

    public QName getEndpointUnavailableQName()
    {
        return endpointUnavailableQName;
    }

}
