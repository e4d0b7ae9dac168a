package com.jalmedex.capeconnect.soap.saaj;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

/**
 * <P>
 * An object factory for creating SOAP objects.
 */
public abstract class CCSoapFactory extends SOAPFactory
{
/**
 * Property name for the class to use for SOAP factory.
 */
public static String PROP_SOAP_FACTORY = "javax.xml.soap.SOAPFactory" ;

	/**
	 * Gets the SOAP part used by objects created by this factory.
	 * Subclasses provide their own implementation.
	 * 
	 * @return an object of <B>CCSoapPart</B>
	 */
	public abstract CCSoapPart getCommonSoapPart();
/**
 * Creates a <B>Detail</B> object which serves as a container for DetailEntry objects.
 * This factory method creates <B>Detail</B> objects for use in situations where it is
 * not practical to use the <B>SOAPFault</B> abstraction.
 *
 * @return  a <B>Detail</B> object
 * @throws SOAPException if there is a SOAP error
 *
 */
public Detail createDetail() throws SOAPException
{
	// The detail is owned by the subclass's shared SOAP part and is not attached to any fault. The
	// caller must add it to a tree.
	return new CCDetail( getCommonSoapPart());
}

/**
 * Creates a <B>SOAPElement</B> object initialized with the
 * given <B>Name</B>  object.
 *
 * @param   name    a <B>Name</B> object with the XML name for the new element
 *
 * @return  the new <B>SOAPElement</B> object that was created
 *
 * @throws  SOAPException   if there is an error in creating the
 *                          <B>SOAPElement</B> object
 */
public SOAPElement createElement(Name name) 
        throws SOAPException
{
	// Every element from this factory is owned by the single COMMON_DOCUMENT, not by a particular
	// message's SOAP part.
	return new CCSoapElement( SoapCCDOMProvider.COMMON_DOCUMENT, name);
}

/**
 * Creates a <B>SOAPElement</B> object initialized with the
 * given local name.
 *
 * @param   localName   a <B>String</B> giving the local name for the new element
 *
 * @return  the new <B>SOAPElement</B> object that was created
 *
 * @throws  SOAPException   if there is an error in creating the
 *                          SOAPElement object
 */
public SOAPElement createElement(String localName)
	throws SOAPException
{
  // The one-argument createName has a null prefix and URI, so the element is created in no
  // namespace.
  return createElement( createName( localName)); 
}

/**
 * Creates a <B>SOAPElement</B> object initialized with the
 * given local name, prefix and URI.
 *
 * @param   localName   a <B>String</B> giving the local name for the new element
 * @param   prefix      the prefix for this <B>SOAPElement</B>
 * @param   uri         a <B>String</B> giving the URI of the namespace to
 *                      which the new element belongs
 *
 * @return  the new <B>SOAPElement</B> object that was created
 *
 * @throws  SOAPException   if there is an error in creating the
 *                          <B>SOAPElement</B> object
 */
public SOAPElement createElement(
        String localName, String prefix, String uri) throws SOAPException
{
  // This goes through createName, so prefix and URI handling is the same as for the Name-based
  // overload.
  return createElement( createName( localName, prefix, uri)); 
}

/**
 * Creates a <B>Name</B> object initialized with the given local name,
 * namespace prefix, and namespace URI.
 * <P>
 * This factory method is used to create <B>Name</B> objects for use in the SAAJ API.
 *
 * @param   localName   a <B>String</B> giving the local name
 * @param   prefix      a <B>String</B> giving the prefix of the namespace
 * @param   uri         a <B>String</B> giving the URI of the namespace
 *
 * @return  a <B>Name</B> object described by the arguments given.
 *
 *
 */
public Name createName(String localName, String prefix, String uri)
{
	// Unlike the envelope's createName, this override declares no SOAPException, so callers via
	// the factory need no handler.
	return CCName.createName( localName, prefix, uri);
}
/**
 * Creates a <B>Name</B> object initialized with the given local name
 * <P>
 * This factory method is used to create <B>Name</B> objects for use in the SAAJ API.
 *
 *
 * @param   localName   a <B>String</B> giving the local name
 *
 * @return  a <B>Name</B> object described by the arguments given.
 *
 */
public Name createName(String localName)
{
	// Null prefix and URI give an unqualified name, e.g. "item" with no namespace.
	return createName( localName, null, null);
}
}
