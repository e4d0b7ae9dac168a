package com.jalmedex.ws.addressing.soap;

import javax.xml.namespace.QName;

/**
 * This interface provides access to version-specific constants, such
 * as URIs and QNames, used to perform binding operations on
 * a SOAP message.
 * <p>
 * The constants roughly fall into two categories:
 * <ul>
 * <li> WS-Addressing namespace URIs
 * <li> WS-Addressing version-specific element and attribute QNames
 * </ul>
 *
 *
 */
public interface SOAPAddressingConstants {

	/**
	 * Returns the version URI uniquely identifying the WS-Addressing
	 * version.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the target namespace used to uniquely identify the
	 *	WS-Addressing version.  The SOAP/WS-Addressing
	 *	binding mechanism uses the target namespace to determine which
	 *	SOAPAddresing binding should be used for a given SOAP message.
	 *	Most importantly, the target namespace is uses by the XML Schema
	 *	instance validators to determine if a SOAP message is valid.
	 * <tr><td><b>Supported Addressing Version</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>http://www.w3.org/2004/08/addressing</code></blockquote> <br>
	 * </table>
	 *
	 * @return the target namespace
	 */
    public String getSOAPBindingURI();

	/**
	 * Returns the namespace URI identifying the WS-Addressing
	 * version.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the namespace used to uniquely identify the
	 *	WS-Addressing version.  The SOAP/WS-Addressing
	 *	binding mechanism uses the target namespace to determine which
	 *	SOAPAddresing binding should be used for a given SOAP message.
	 *	Most importantly, the target namespace is uses by the XML Schema
	 *	instance validators to determine if a SOAP message is valid.
	 * <tr><td><b>Supported Addressing Version</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>http://www.w3.org/2004/08/addressing</code></blockquote> <br>
	 * </table>
	 *
	 * @return the target namespace
	 */
    public String getAddressingURI();

	/**
	 * Returns the QName of the invalid addressing header fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify an invalid
	 * addressing SOAP header fault.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:InvalidAddressingHeader</code></blockquote> <br>
	 * </table>
	 * @return the qname of the invalid addressing header fault value.
	 */
	public QName getInvalidAddressingHeaderQName();

	/**
	 * Returns the QName of the invalid address fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify an invalid
	 * address fault.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:InvalidAddress</code></blockquote> <br>
	 * </table>
	 * @return the qname of the invalid address fault value.
	 */
	public QName getInvalidAddressQName();

	/**
	 * Returns the QName of the invalid EPR fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify an invalid
	 * EPR fault.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:InvalidEPR</code></blockquote> <br>
	 * </table>
	 * @return the qname of the invalid EPR fault value.
	 */
	public QName getInvalidEPRQName();

	/**
	 * Returns the QName of the invalid cardinality fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify an invalid
	 * cardinality fault.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:InvalidCardinality</code></blockquote> <br>
	 * </table>
	 * @return the qname of the invalid cardinality fault value.
	 */
	public QName getInvalidCardinalityQName();

	/**
	 * Returns the QName of the missing address in EPR fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify an EPR that was
	 * required to have an address element.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:MissingAddressInEPR</code></blockquote> <br>
	 * </table>
	 * @return the qname of the missing address in EPR fault value.
	 */
	public QName getMissingAddressInEPRQName();

	/**
	 * Returns the QName of the duplicate MessageID fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify a message that
	 * had a duplicate MessageID.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:DuplicateMessageID</code></blockquote> <br>
	 * </table>
	 * @return the qname of the duplicate MessageID fault value.
	 */
	public QName getDuplicateMessageIDQName();

	/**
	 * Returns the QName of the action mismatch fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify an action mismatch
	 * error.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:ActionMismatch</code></blockquote> <br>
	 * </table>
	 * @return the qname of the action mismatch fault value.
	 */
	public QName getActionMismatchQName();

	/**
	 * Returns the QName of the MessageAddressingHeaderRequired fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify an error where
	 * an expected WS-Addressing header was missing
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:MessageAddressingHeaderRequired</code></blockquote> <br>
	 * </table>
	 * @return the qname of the MessageAddressingHeaderRequired fault value.
	 */
	public QName getMessageAddressingHeaderRequiredQName();

	/**
	 * Returns the QName of the DestinationUnreachable fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to identify an error where
	 * the endpoint knew that the destination address is unreachable.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:DestinationUnreachable</code></blockquote> <br>
	 * </table>
	 * @return the qname of the DestinationUnreachable fault value.
	 */
	public QName getDestinationUnreachableQName();

	/**
	 * Returns the QName of the ActionNotSupported fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to signal an error where
	 * the request checked the request wsa:Action value and found it was
	 * not supported.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:ActionNotSupported</code></blockquote> <br>
	 * </table>
	 * @return the qname of the ActionNotSupported fault value.
	 */
	public QName getActionNotSupportedQName();

	/**
	 * Returns the QName of the EndpointUnavailable fault value.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the fault value qname used to signal an error where
	 * the endpoint is temporarily unavailable to process the request.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:EndpointUnavailable</code></blockquote> <br>
	 * </table>
	 * @return the qname of the EndpointUnavailable fault value.
	 */
	public QName getEndpointUnavailableQName();

	/**
	 * Returns the QName of the IsReferenceParameter attribute (wsa:IsReferenceParameter)
	 * used to mark SOAP header blocks as representing reference
	 * parameter data items.
	 * <p>
	 *	<table border="1" frame="border" width="90%">
	 *	<tr><td>Fetches the attribute qname
	 * used to mark SOAP header blocks as representing reference
	 * parameter data items.
	 * <tr><td><b>Introduced in Addressing versions:</b>
	 * <tr><td><a href="http://www.w3.org/2004/08/addressing">
	 * 		Addressing version 2004/08</a>
	 * <tr><td><blockquote><code>wsa:IsReferenceParameter</code></blockquote> <br>
	 * </table>
	 * @return the qname the wsa:IsReferenceParameter attribute
	 */
	public QName getIsReferenceParameterQName();

}
