package com.jalmedex.ws.addressing.soap;

import com.jalmedex.ws.addressing.AddressingBinding;
import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.AddressingProperties;
import com.jalmedex.ws.addressing.AttributedQName;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.AttributedUnsignedLong;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.Relationship;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 *
 * The SOAPAddressingBinding captures the binding between the
 * abstract WS-Addressing {@link AddressingProperties} and a WS-Addressing concrete
 * version.  A SOAPAddressingBinding provides methods for:
 * <ul>
 *   <li>reading/writing Addressing properties from/to a SOAP message
 *   <li>supplying addressing specific classes: AddressingProperties, Relationship, ReferenceParameters, etc.
 *   <li>returning WS-Addressing specific URIs
 *   <li>indicating whether or not a binding is <a href="http://www.w3.org/TR/wsdl20/#MetadataBinding">
 *   Addressing Metadata Bound</a>
 * </ul>
 *
 * Only the core WS-Addressing properties are written into the SOAP
 * message header.  WS-Addressing extensions are not written
 * into to the SOAP header.
 *
 *
 * @see SOAPAddressingConstants
 */
public interface SOAPAddressingBinding extends AddressingBinding {

	/**
	 * Returns the WS-Addressing version URI.
	 *
	 * @return the WS-Addressing version URI.
	 */
    public String getAddressingURI();

	/**
	 * Returns the SOAPAddressingConstants object that provides constants that
	 * may be used for performing SOAP/Addressing operations.  These constants
	 * include:
	 * <ul>
	 *   <li> All WS-Addressing version-specific element and attribute qnames
	 * </ul>
	 *
	 * @return the WS-Addressing contstants object
	 */
	public SOAPAddressingConstants getSOAPConstants();

	/**
	 * Returns the list of the QNames of WS-Addressing SOAP Headers understood
	 * by this version of WS-Addressing.  The list includes the mandatory Message Addressing
	 * Properties headers (wsa:To, wsa:From, etc.) as well as optional headers,
	 * such as the fault endpoint.
	 *
	 * @return a list of the understood WS-Addressing headers
	 */
	public QName[] getUnderstoodHeaders();

	/**
	 * Indicates whether or not this binding is WS-Addressing <a href="http://www.w3.org/TR/wsdl20/#MetadataBinding">
	 * Metadata Bound</a>.
	 *
	 * @return true if Metadata Bound, false otherwise
	 */
	public boolean isMetaDataBound();

	/**
	 * Writes an AttributedURI as a child element of parent.
	 *
	 * @param parent the parent of the newly created element
	 * @param name the qname of the element
	 * @param attr the AttributedURI to write.
	 * @return the newly create element
	 * @throws AddressingException if the type of elements cannot be determined
	 *         or the element cannot be created.
	 */
    public Element writeAttributedURI(Element parent, QName name, AttributedURI attr) throws AddressingException;

	/**
	 * Reads and returns an AttributedURI from the specified element.
	 *
	 * @param parent the parent containing the AttributedURI element.
	 * @return the child element, or null if no data was found.
	 * @throws AddressingException if the type of child element cannot be determined
	 *         or is missing.
	 */
    public AttributedURI readAttributedURI(Element parent) throws AddressingException;

	/**
	 * Writes an AttributedQName as a child element of parent.
	 *
	 * @param parent the parent of the newly created element
     * @param name the qname of the element
	 * @param attr the AttributedQName to write
	 * @return the newly created element
	 * @throws AddressingException if the element cannot be created.
	 */
    public Element writeAttributedQName(Element parent, QName name, AttributedQName attr) throws AddressingException;

	/**
	 * Reads and returns an AttributedQName from the specified element.
	 *
	 * @param parent the parent containing the AttributedQName
	 * @return the child element, or null if no data was found.
	 * @throws AddressingException if the type of child element cannot be determined
	 *         or is missing.
	 */
    public AttributedQName readAttributedQName(Element parent) throws AddressingException;

	/**
	 * Writes an AttributedUnsignedLong as a child of the
	 * specified parent.
	 *
	 * @param parent the parent of the newly created element
	 * @param name the qname of the element
	 * @param attr the AttributedUnsignedLong to write
	 * @return the newly created element
	 * @throws AddressingException if the element cannot be created.
	 */
    public Element writeAttributedUnsignedLong(Element parent, QName name, AttributedUnsignedLong attr) throws AddressingException;

	/**
	 * Reads and returns an AttributedUnsingedLong from the parent
	 * element.
	 *
	 * @param parent the parent containing the AttributedUnsignedLong
	 * @return the child element
	 * @throws AddressingException if the child's type cannot be determined
	 *         or is missing.
	 */
    public AttributedUnsignedLong readAttributedUnsignedLong(Element parent) throws AddressingException;

	/**
	 * Writes a Relationship. as a child of the given parent.
	 *
	 * @param relatesto the parent of the newly created element
	 * @param name the qname of the element
	 * @param rel the Relationshipo to write
	 * @return the element that was created.
	 * @throws AddressingException if the Relationship could not be written.
	 */
    public Element writeRelationship(Element relatesto, QName name, Relationship rel) throws AddressingException;

	/**
	 * Reads and returns a Relationship from the parent element.
	 *
	 * @param relatesto the parent of the RelatesTo element
	 * @return the Relationship object
	 * @throws AddressingException if the binding is unable to read the
	 * relationship.
	 */
    public Relationship readRelationship(Element relatesto) throws AddressingException;

	/**
	 * Writes the AddressingProperties to the SOAP message.  The writer
	 * is responsible for ensuring that the Addressing headers
	 * are placed in their canonical order as well as ensuring that
	 * only one wsa:To header is present.  The writer is responsible
	 * for mapping the abstract addressing properties to their
	 * version-specific XML representations.  In other words, the
	 * writer is responsible for supporting the data types
	 * that will be written:
	 * <ul>
	 * <li>AttributedURI (wsa:To, wsa:Action)
	 * <li>MessageID (wsa:MessageID)
	 * <li>RelatesTo (wsa:RelatesTo)
	 * <li>EndpointReference (wsa:ReplyTo, wsa:From, wsa:Fault)
	 * <li>ReferenceParameters (within an EPR)
	 * </ul>
	 *
	 * <p> If the mustUnderstand flag is set to true, then the
	 * header blocks are marked with an S:mustUnderstand attribute
	 * set to 1.
	 *
	 * @param addrProps the AddressingProperties
	 * @param msg  the SOAP message
	 * @param mustUnderstand if true, write the Addressing header blocks
	 * with the S:mustUnderstand attribute set to 1.
	 *
	 * @throws AddressingException if the system is unable to write
	 * the AddressingProperties to the SOAP message.
	 */
	public void writeAddressingProperties(AddressingProperties addrProps,
	                                      SOAPMessage msg,
										  boolean mustUnderstand)
	throws AddressingException;

	/**
	 * Reads the AddressingProperties from the SOAP message.  The reader
	 * is responsible for detecting whether Addressing is present within the
	 * SOAP message and mapping the incoming XML representation to the
	 * corresponding abstract AddressingProperties.  The reader is
	 * responsible for parsing the addressing-specific data:
	 * <ul>
	 * <li>AttributedURI (wsa:To, wsa:Action)
	 * <li>MessageID (wsa:MessageID)
	 * <li>RelatesTo (wsa:RelatesTo)
	 * <li>EndpointReference (wsa:ReplyTo, wsa:From, wsa:Fault)
	 * <li>ReferenceParameters (within an EPR)
	 * </ul>
	 *
	 * <p>Reading the AddressingProperties should also ensure that
	 * the Message Addressing Properties headers are in the correct order and
	 * that only one wsa:To header is present.
	 *
	 * @throws AddressingException if the messages cannot be properly
	 * mapped to AddressingProperties.
	 */
	public AddressingProperties readAddressingProperties(SOAPMessage message,
                                                         EndpointReference srcEPR)
	throws AddressingException;

	/**
	 * Writes the AddressingException to the SOAP message.
	 *
	 * @param msg the SOAP message
	 * @param ex the addressing exception
	 *
	 */
	public void writeAddressingException(SOAPMessage msg,
										 AddressingException ex);

	/**
	 * Reads the AddressingException from the SOAP message.
	 */
	public SOAPAddressingException readAddressingException(SOAPMessage msg);

	/**
	 * Creates an InvalidAddressHeader SOAPAddressingException.
	 *
	 * @param contextElement the child element under examination when the fault was found,
	 * or the header block if fault is with the XML document itself
	 * @param contextElementQName the qname of the extension element within the header block when
	 *        the fault was found, null if not available
	 * @param problemIRI the address that had the problem
	 * @return the new exception
	 */
	public SOAPAddressingException newInvalidAddressException(Element contextElement,
															  AttributedQName contextElementQName,
															  AttributedURI problemIRI);

	/**
	 * Creates an InvalidEPRHeader SOAPAddressingException.
	 *
	 * @param contextElement the child element of the EPR found to be invalid
	 * @param contextElementQName the qname of the extension element within the header block when
	 *        the fault was found, null if not available
	 *
	 * @return  the new exception
	 */
	public SOAPAddressingException newInvalidEPRException(Element contextElement,
														  AttributedQName contextElementQName);

	/**
	 * Creates an InvalidCardinality SOAPAddressingException.
	 *
	 * @param contextElementQName the qname of the extension element within the header block when
	 *        the fault was found, null if not available
	 * @return  the new exception
	 */
	public SOAPAddressingException newInvalidCardinalityException(AttributedQName contextElementQName);

	/**
	 * Creates an MissingAddressInEPR SOAPAddressingException.
	 *
	 * @param contextElementQName the qname of the extension element within the header block when
	 *        the fault was found, null if not available
	 * @return  the new exception
	 */
	public SOAPAddressingException newMissingAddressInEPRException(AttributedQName contextElementQName);

	/**
	 * Creates an DuplicateMessageID SOAPAddressingException.
	 *
	 * @param contextElementQName the qname of the extension element within the header block when
	 *        the fault was found, null if not available
	 * @return  the new exception
	 */
	public SOAPAddressingException newDuplicateMessageIDException(AttributedQName contextElementQName);

	/**
	 * Creates an ActionMismatch SOAPAddressingException.
	 *
	 * @param problemAction the address that had the problem
	 * @return  the new exception
	 */
	public SOAPAddressingException newActionMismatchException(AttributedURI problemAction);

	/**
	 * Creates an MessageAddressingHeaderRequired SOAPAddressingException.
	 *
	 * @param contextElementQName the qname of the extension element within the header block when
	 *        the fault was found, null if not available
	 * @return  the new exception
	 */
	public SOAPAddressingException newMessageAddressingHeaderRequiredException(AttributedQName contextElementQName);

	/**
	 * Creates an DestinationUnreachable SOAPAddressingException.
	 *
	 * @param problemIRI the destination that is unreachable
	 * @return  the new exception
	 */
	public SOAPAddressingException newDestinationUnreachableException(AttributedURI problemIRI);

	/**
	 * Creates an ActionNotSupported SOAPAddressingException.
	 *
	 * @param problemAction the action that is not supported
	 * @return  the new exception
	 */
	public SOAPAddressingException newActionNotSupportedException(AttributedURI problemAction);

	/**
	 * Creates an EndpointUnavailable SOAPAddressingException.
	 *
	 * @param problemIRI the destination that is unavailable
	 * @param retryAfter time when to try again
	 * @return  the new exception
	 */
	public SOAPAddressingException newEndpointUnavailableException(AttributedURI problemIRI,
																  AttributedUnsignedLong retryAfter);
}
