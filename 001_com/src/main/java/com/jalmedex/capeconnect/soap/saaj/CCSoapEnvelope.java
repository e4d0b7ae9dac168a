package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.dom.CCElement;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

/**
 * This class represents the SOAP envelope element. A SOAP message always have an
 * envelope, a possibly empty header and a possibly empty body.
 * <P>
 * The default namespace prefixes are as follows:
 * <OL>
 * <LI> Envelope: <B>env</B>
 * <LI> Encoding: <B>enc</B>
 * <LI> XML Schema: <B>xsd</B>
 * <LI> XML Schema instance: <B>xsi</B>
 * </OL>
 */
public class CCSoapEnvelope extends CCSoapElement implements SOAPEnvelope
{
/**
 * Construct a SOAP envelope on the given SOAPPart for the specified
 * SOAP version.  If <B>createHeaderAndBody</B> is true then a header
 * and body will be created. If creating the header and body fails an
 * <B>IllegalStateException</B> will be thrown reporting an internal
 * error.
 *
 * @param  soapPart             the containing soap part
 * @param  createHeaderAndBody	flag indicating whether the header and
 *								body should be created
 */
CCSoapEnvelope (CCSoapPart soapPart, boolean createHeaderAndBody)
{
    // The element name, and so its namespace, comes from the SOAP part's version constants, so one
    // class serves each SOAP version.
    super (soapPart.getDocument (), soapPart.getConstants ().getEnvelopeName ());
    
    // When false, nothing is added: no header, no body and no prefix declarations. The caller must
    // build or wrap them itself.
    if (createHeaderAndBody)
    {
        SAAJConstants constants = soapPart.getConstants ();
        
        try
        {
            // add namespace prefixes
            addNamespaceDeclaration ("env", constants.getEnvelopeNS ());
            // The encoding namespace is version-dependent and comes from the constants. The xsd
            // and xsi URIs below are fixed for every version.
            addNamespaceDeclaration ("enc", constants.getEncodingNS ());
            addNamespaceDeclaration ("xsd", "http://www.w3.org/2001/XMLSchema");
            addNamespaceDeclaration ("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            
            // add header and body
            addHeader ();
            // This must run after addHeader. addBody appends the body after an existing header, so
            // the children end up as header then body.
            addBody ();
        }
        catch (SOAPException e)
        {
            // The constructor declares no checked exception, so a failure is rethrown unchecked.
            // Only the message text is kept; the original exception is not attached as the cause.
            throw new IllegalStateException (
                     "internal error creating SOAPPart: " + e.getMessage ());
        }
    }
}

/**
 * Construct a SOAP envelope around the given DOM element.  The name of
 * the wrapped DOM element must match that for a envelope.  An exception
 * is thrown if the supplied DOM element does not have the correct name.
 * 
 * @param  element	the element to be wrapped
 * 
 * @throws SOAPException	the name of the wrapped DOM element did not match
 *							that for a Soap envelope
 */
CCSoapEnvelope (CCSoapElement element) throws SOAPException
{
    super (element);

    Name expectedName = getConstants ().getEnvelopeName ();
    
    // Both the local name and the namespace URI must match; the prefix is ignored. This check runs
    // after super(), so the wrapper is already built when it throws.
    if (!expectedName.getLocalName ().equals (element.getLocalName ()) ||
        !expectedName.getURI ().equals (element.getNamespaceURI ()))
    {
      throw new SOAPException (resources.msg ("soap.saaj.env.invalidname", getElementName ()));
    }
}

/**
 * Creates a <B>Name</B> object initialized with the given local name,
 * namespace prefix, and namespace URI.
 * <P>
 * This factory method is used to create <B>Name</B> objects for use in the SAAJ API.
 *
 * @param   localName   the local name
 * @param   prefix      the namespace prefix
 * @param   uri         the namespace URI
 *
 * @return  a <B>Name</B> object described by the arguments given.
 *
 * @throws SOAPException    if there is a SOAP error
 */
public Name createName (String localName, String prefix, String uri) throws SOAPException
{
	return CCName.createName (localName, prefix, uri);
}

/**
 * Creates a <B>Name</B> object initialized with the given local name.
 * <P>
 * This factory method is used to create <B>Name</B> objects for use in the SAAJ API.
 *
 * @param   localName   the local name
 *
 * @return  a <B>Name</B> object described by the arguments given.
 *
 * @throws SOAPException    if there is a SOAP error
 */
public Name createName (String localName) throws SOAPException
{
	return CCName.createName (localName);
}

/**
 * Gets the <B>SOAPHeader</B> object for this SOAPEnvelope object.
 *
 * @return the <B>SOAPHeader</B> object or null if there isn't one
 *
 * @throws SOAPException if there is a problem obtaining the SOAPHeader object
 */
public SOAPHeader getHeader () throws SOAPException
{
    // find the first matching header element
    SAAJConstants constants = getConstants ();
    Name headerName = constants.getHeaderName ();
    // Lookup is by namespace URI and local name, so a header under any prefix is found.
    CCElement domHeader = getCCElement ().getElementByName (headerName.getURI (),
                                                            headerName.getLocalName ());
    
    if (domHeader != null)
    {
        // If the DOM node already implements SOAPHeader it is returned as is. Otherwise a new
        // wrapper is made on each call, so two calls need not return the same object.
        return (domHeader instanceof SOAPHeader) ? (SOAPHeader)domHeader
                                                 : new CCSoapHeader ((CCSoapElement)domHeader);
    }
    else
    {
        // This happens for an envelope built without a header, or one whose header was removed.
        return null;
    }
}

/**
 * Gets the <B>SOAPBody</B> object for this SOAPEnvelope object.
 *
 * @return the SOAPBody object for this SOAPEnvelope object or null if there isn't one
 *
 * @throws SOAPException
 */
public SOAPBody getBody () throws SOAPException
{
    // find the first matching body element
    SAAJConstants constants = getConstants ();
    Name bodyName = constants.getBodyName ();
    CCElement domBody = getCCElement ().getElementByName (bodyName.getURI (),
                                                          bodyName.getLocalName ());
    
    if (domBody != null)
    {
        return (domBody instanceof SOAPBody) ? (SOAPBody)domBody
                                             : new CCSoapBody ((CCSoapElement)domBody);
    }
    else
    {
        return null;
    }
}

/**
 * Creates a new SOAPHeader object and adds it to this SOAPEnvelope object.
 * If a SOAPHeader object already exists, an exception is thrown.
 *
 * @return  the new SOAPHeader object
 *
 * @throws  SOAPException   if there is a SOAP error or there already exists
 *                          a SOAPHeader object in this message
 */
public SOAPHeader addHeader () throws SOAPException
{
    // check for presence of existing header
    SAAJConstants constants = getConstants ();
    Name headerName = constants.getHeaderName ();
    String uri = headerName.getURI ();
    String localName = headerName.getLocalName ();
    CCElement domEnvelope = getCCElement ();
    CCElement foundHeader = domEnvelope.getElementByName (uri, localName);
    
    // only one header allowed
    if (foundHeader != null)
    {
        throw new SOAPException (resources.msg ("soap.saaj.dupheader"));
    }
    
    // create new header element and make it the first element in the envelope
    CCSoapHeader header = new CCSoapHeader (getSoapPart ());
    // If the envelope has no children, getFirstChild() is null and DOM insertBefore with a null
    // reference appends. So this also works on an empty envelope.
    domEnvelope.insertBefore (header, domEnvelope.getFirstChild ());

    // make new header acquire prefix of enclosing envelope
    header.setPrefix (getPrefix ());
    return header;
}

/**
 * Creates a new SOAPBody object and adds it to this SOAPEnvelope object.
 * If a SOAPBody object already exists, an exception is thrown.
 *
 * @return  the new SOAPBody object
 * @throws  SOAPException   if there is a SOAP error or if there already exists
 *                          a SOAPBody object
 */
public SOAPBody addBody () throws SOAPException
{
    // check for presence of existing body
    SAAJConstants constants = getConstants ();
    Name bodyName = constants.getBodyName ();
    String uri = bodyName.getURI ();
    String localName = bodyName.getLocalName ();
    CCElement domEnvelope = getCCElement ();
    CCElement foundBody = domEnvelope.getElementByName (uri, localName);
    
    // only one body allowed
    if (foundBody != null)
    {
        throw new SOAPException (resources.msg ("soap.saaj.dupbody"));
    }
    
    // create new body element and make it the last or first element in envelope
    CCSoapBody body = new CCSoapBody (getSoapPart ());
    SOAPHeader header = getHeader ();
    // The body always follows the header. With no header it goes first. It is appended last when a
    // header is present, so it lands after any other existing children too.
    if (header != null)
    {
        domEnvelope.appendChild (body);
    }
    else
    {
        // With no header the body goes first. A later addHeader still inserts before it, so
        // header-then-body order is kept.
        domEnvelope.insertBefore (body, domEnvelope.getFirstChild ());
    }

    // make new body acquire prefix of enclosing envelope
    body.setPrefix (getPrefix ());
    return body;
}

/**
 * Adds a child element with the specified name to this SOAPElement object.
 * Only a header or a body may be added to an envelope.
 *
 * @param   name    a <B>Name</B> object with the name of the new SOAPElement object
 *
 * @return  the new <B>SOAPElement</B> object that was created
 *
 * @throws  SOAPException if there is an error in creating the SOAPElement object
 */
public SOAPElement addChildElement (javax.xml.soap.Name name) throws SOAPException
{
    SAAJConstants constants = getConstants ();
    
    // Only the version's exact header or body Name is accepted. Any other name is rejected, so an
    // envelope can never gain arbitrary children this way.
    if (constants.getHeaderName ().equals (name))
    {
        return addHeader ();
    }
    else if (constants.getBodyName ().equals (name))
    {
        return addBody ();
    }
    
    throw new SOAPException (resources.msg ("soap.saaj.invalidenv", name));
}

/**
 * Adds the given <B>SOAPElement</B> object as a child of this <B>SOAPElement</B> object.
 *
 * @param   soapElement the <B>SOAPELement</B> object to add
 *
 * @return  the <B>SOAPELement</B> object that was added
 *
 * @throws  SOAPException   if there is an error in adding the <B>SOAPElement</B> object
 */
public SOAPElement addChildElement (SOAPElement soapElement) throws SOAPException
{
    SAAJUtils.checkImpl (soapElement);
    return super.addChildElement (soapElement);
}

/**
 * Wraps the specified element if required.
 * <P>
 * Elements matching the header or body name are wrapped in the
 * corresponding header or body object.
 *
 * @param  element          a <B>SOAPElement</B> object.
 *
 * @return  a <B>CCSoapElement</B> object
 */
protected SOAPElement wrapIfRequired (SOAPElement element)
{
    // An envelope is passed back untouched and never rewrapped as a header or body.
    if (element instanceof CCSoapEnvelope)
    {
        return element;
    }
    
    // unwrap element to get to underlying implementation
    element = (SOAPElement)unwrap ((CCSoapNode)element);
    
    SAAJConstants constants = getConstants ();
    
    // does supplied element match header element name?
    Name headerName = constants.getHeaderName ();
    // The constants' Name objects are cast to QName for matching, so they must implement both
    // types.
    if (QNameUtils.isMatch ((QName)headerName, element))
    {
        return new CCSoapHeader ((CCSoapElement)element);
    }
    
    // does supplied element match body element name?
    Name bodyName = constants.getBodyName ();
    if (QNameUtils.isMatch ((QName)bodyName, element))
    {
        return new CCSoapBody ((CCSoapElement)element);
    }
    
    // use generic impl
    return element;
}

/**
 * Text nodes cannot be added to an envelope; this method always throws.
 * 
 * @param	value	the text string of the new node
 * 
 * @return never returns normally
 * 
 * @throws SOAPException	this call is invalid for a <B>SOAPEnvelope</B> object
 */
public SOAPElement addTextNode( java.lang.String value)
 throws SOAPException
{
  // An envelope holds only header and body elements, so any text content is refused.
  throw new SOAPException (resources.msg ("soap.saaj.envtext"));
}

/**
 * The envelope has its own iterator, so that it can wrap the header and body elements.
 */
Iterator createElementIterator (Name name)
{
    // The special iterator lets children reached by iteration come back as header and body
    // wrappers, not plain elements.
    return new EnvelopeElementIterator (this, name);
}

}
