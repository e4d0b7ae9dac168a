package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.dom.CCElement;

import java.util.Iterator;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.w3c.dom.Element;

/**
 * The first element in the <B>SOAPEnvelope</B> body. This holds SOAP fault and error
 * (possible) and resolution information.
 */
public class CCSoapFault extends CCSoapElement implements SOAPFault
{
/**
 * Construct an empty SOAP fault.
 */
protected CCSoapFault (CCSoapPart soapPart)
{
	// Both constructors install the version's fault writer. A newly built fault and a wrapped
	// parsed one must serialize the same way.
	super (soapPart.getDocument (), soapPart.getConstants ().getFaultName ());
	
	// override default node writer supplied by SOAPElement super class
	getCCElement ().setNodeWriter (getConstants ().getFaultWriter ());
}

/**
 * Construct a SOAP fault element using the given element.
 *
 * @param  	element	the element to be wrapped
 */
CCSoapFault (CCSoapElement element)
{
	super (element);
	
	// override default node writer supplied by SOAPElement super class
	getCCElement ().setNodeWriter (getConstants ().getFaultWriter ());
}

/**
 * Sets this <B>SOAPFault</B> object with the given fault code.
 * Fault codes, which give information about the fault, are defined in the SOAP 1.1
 * specification. A list of the fault codes is provided below.  In addition,
 * predefined constants for faultcodes are declared in the <B>SOAPConstants</B>
 * interface which can be used by applications to create fault codes.
 * <P>
 * Fault element: <B>faultcode</B>
 *     <B>VersionMismatch:</B> 
 *           found an invalid namespace for the SOAP Envelope element
 *     <B>MustUnderstand:</B> 
 *            an immediate child element of the SOAP Header element that was
 *            either not understood or not obeyed by the SOAP Node
 *     <B>Client:</B> 
 *            the message was incorrectly formed or did not contain the information
 *            needed to succeed
 *     <B>Server:</B> 
 *            the message could not be processed for reasons attributable to the
 *            processing of the message rather than the content of the message itself
 *
 * @param   faultCode   a <B>String</B> giving the fault code to be set
 *
 * @throws  SOAPException   if there is a SOAP error
 */
public void setFaultCode (String faultCode) throws SOAPException
{
    // The child element name depends on the SOAP version. Passing null removes the child instead
    // of writing empty text.
    setTextValue (getConstants ().getFaultCodeName (), faultCode);
}

/**
 * Returns the fault code for this <B>SOAPFault</B> object.
 *
 * @return  a <B>String</B> with the fault code
 */
public String getFaultCode ()
{
    return getTextValue (getConstants ().getFaultCodeName ());
}

/**
 * Sets this <B>SOAPFault</B> object with the given fault actor.
 * The fault actor is the recipient in the message path who caused the fault
 * to happen.
 * <P>
 * Fault element: <B>faultactor</B>
 *
 * @param   faultActor  a <B>String</B> identifying the actor that caused this
 *                      <B>SOAPFault</B> object
 *
 * @throws  SOAPException   if there is a SOAP error     
 */
public void setFaultActor (String faultActor) throws SOAPException
{
    // Stored under the version's role element name. A null actor removes that child.
    setTextValue (getConstants ().getFaultRoleName (), faultActor);
}

/**
 * Gets the fault actor for this <B>SOAPFault</B> object.
 *
 * @return  a <B>String</B> giving the actor in the message path that
 *          caused this <B>SOAPFault</B> object
 */
public String getFaultActor ()
{
    return getTextValue (getConstants ().getFaultRoleName ());
}

/**
 * Sets this <B>SOAPFault</B> with a fault string. The fault string explains
 * the nature or cause of the fault in a human readable form.
 * <P>
 * Fault element: <B>faultstring</B>
 *
 * @param   faultString an informative explanation of the cause of the fault
 *
 * @throws  SOAPException   if there is a SOAP error
 */
public void setFaultString (String faultString) throws SOAPException
{
	// A null string removes the reason child. A non-null one replaces its text or creates it
	// before any detail.
	setTextValue (getConstants ().getFaultReasonName (), faultString);
}

/**
 * Gets the fault string for this <B>SOAPFault</b> object.
 *
 * @return  a <B>String</B> giving an explanation of the fault
 */
public String getFaultString ()
{
    return getTextValue (getConstants ().getFaultReasonName ());
}

/**
 * Gets the child element of this <B>SOAPFault</B> object that contains
 * the <B>Detail</B> object.
 * <P>
 * Fault element: <B>detail</B>. Any child elements of the detail element are called
 * "detail entries" and are application defined, ie, they are defined by the
 * applications that use them.
 * <P>
 * If there is no detail element, a SOAPFault object is valid, so
 * returning null from this method is valid.
 *
 * @return  a <B>Detail</B> object with the detailed information for the
 *          <B>SOAPFault</B> object or null if there is none
 */
public Detail getDetail ()
{
    Name detailName = getConstants ().getFaultDetailName ();
    CCElement domDetail = getCCElement ().getElementByName (detailName.getURI (),
                                                            detailName.getLocalName ());
    
    if (domDetail != null)
    {
        // A node that already implements Detail is reused. Otherwise a fresh CCDetail wrapper is
        // built on every call.
        return (domDetail instanceof Detail) ? (Detail)domDetail
                                             : new CCDetail ((CCSoapElement)domDetail);
    }
    else
    {
        return null;
    }
}

/**
 * Creates a <B>Detail</B> object and sets it as the <B>Detail</B> object
 * for this <B>SOAPFault</B> object.
 * <P>
 * It is illegal to add a detail when the fault already has a detail. In this case
 * a <B>SOAPException</B> will be thrown.
 *
 * @return  the new <B>Detail</B> object
 *
 * @throws  SOAPException   if this <B>SOAPFault</B> object already
 *                          contains a valid <B>Detail</B> object
 */
public Detail addDetail () throws SOAPException
{
    // Only one detail is allowed. The check uses the same name lookup as getDetail, so a detail
    // under any prefix counts.
    if (getDetail () != null)
    {
        throw new SOAPException (resources.msg ("soap.saaj.fault.dupdetail"));
    }
    
    // this constructor constructs an unattached element
    CCDetail detail = new CCDetail (getSoapPart ());
    
    // make detail element use the prefix of the fault's namespace
    if (detail.getPrefix () != null)
    {
        // A prefix is replaced only when the new detail already has one. It then takes the prefix
        // this fault maps for its own namespace URI.
        detail.setPrefix (getPrefixForURI (getNamespaceURI ()));
    }
    
    // attach to end of fault
    appendChild (detail);
    return detail;
}

/**
 * Adds a child element with the specified name to this SOAPElement
 * object.
 *
 * @param   name    a <B>Name</B> object with the name of the new element
 *
 * @return  the new <B>SOAPElement</B> object that was
 *          created
 *
 * @throws  SOAPException if there is an error in creating the
 *                        <B>SOAPElement</B> object
 */
public SOAPElement addChildElement (Name name) throws SOAPException
{
    // check for special case
    if (getConstants ().getFaultDetailName ().equals (name))
    {
        // Routing the detail name through addDetail makes the one-detail check apply to this path
        // too.
        return addDetail ();
    }
    
    // delegate to super class
    return super.addChildElement (name);
}


/**
 * Adds the given child element to this <B>SOAPElement</B> object.
 * This method is used internally. It is preferable to use the more general
 * method <B>addChildElement (Name)</B>.
 *
 * @param   soapElement child element to add
 *
 * @return  the <B>SOAPElement</B> object that was added
 *
 * @throws  SOAPException   if there is an error in adding this child element
 */
public SOAPElement addChildElement (SOAPElement soapElement) throws SOAPException
{
	// check that supplied node is from this implementation
	SAAJUtils.checkImpl (soapElement);

	// if supplied child element is a "detail" then wrap in "Detail" object
	if (!(soapElement instanceof CCDetail))
	{
	  // A plain element named like the detail is rewrapped as CCDetail before adding. This path
	  // does not go through addDetail's existing-detail check.
	  Name name = soapElement.getElementName ();
	  if (getConstants ().getFaultDetailName ().equals (name))
	  {
	  	soapElement = new CCDetail ((CCSoapElement)soapElement);
	  }
	}
	
	return super.addChildElement (soapElement);
}

/**
 * Sets the fault code to be the given <B>Name</B> object.
 *
 * @param   faultCodeName   the Name to be set as the code of
 *                          this <B>SOAPFault</B> object
 *
 * @throws  SOAPException   if there is a SOAP error or treatment
 */
public void setFaultCode (Name faultCodeName) throws SOAPException
{
	// find namespace prefix that was declared for the fault element
	String prefix = null;
	// With a null or empty URI no prefix is chosen or declared. The fault code is then written as
	// the bare local name.
	String uri = faultCodeName.getURI ();
	
	// must set namespace value, if one is given
	if (!StringUtils.isNullOrEmpty (uri, true))
	{
	  // use prefix from supplied Name if there is one
	  prefix = faultCodeName.getPrefix ();

	  // must find a suitable prefix if one is not supplied
	  if (StringUtils.isNullOrEmpty (prefix, true))
	  {
	    // find an unused prefix
	    for (int inx = 0; getNamespaceURI (prefix = "ns" + inx) != null; inx++){}
	    // The loop takes the first "ns" + n prefix that is unbound here. If ns0 and ns1 are
	    // already bound, ns2 is declared.
	    addNamespaceDeclaration (prefix, uri);
	  }
	  else
	  {
	    // has the declared prefix been used and
	    // does it map to a different namespace?
	    String foundURI = getNamespaceURI (prefix);
	    // A supplied prefix is redeclared on this fault element if it is unbound or bound to
	    // another URI. The local declaration shadows an outer one for this subtree.
	    if (foundURI == null || !foundURI.equals (uri))
	    {
	      addNamespaceDeclaration (prefix, uri);
	    }
	  }
	}
	
	// build new qualified name based on declared prefix
	StringBuffer faultCode = new StringBuffer ();
	// Example: prefix "env" with local name "Server" gives "env:Server". With no URI the result is
	// just "Server".
	faultCode.append ((prefix == null) ? "" : prefix + ":");
	faultCode.append (faultCodeName.getLocalName ());
	
	// set fault code value in fault DOM
	setFaultCode (faultCode.toString ());
}

/**
 * Gets the mandatory SOAP fault code value as a Name object. The Name
 * object returned has had the correct namespace set based on the qualified
 * fault code value's prefix.
 *
 * @return  a Name representing the faultcode
 */
public Name getFaultCodeAsName ()
{
	// find declared fault code value
    CCElement faultCodeElement = getChildByName (getConstants ().getFaultCodeName ());
    // A missing fault code element gives null rather than an exception.
    if (faultCodeElement == null)
    {
        return null;
    }
    
    // interpret fault code as qualified name
    String qname = faultCodeElement.getText ();
    if (StringUtils.isNullOrEmpty (qname, true))
    {
    	// Empty or blank text is treated the same as a missing fault code.
    	return null;
    }
   
    // split fault qualified name into parts
    int inx = qname.indexOf (':');
   
    // With no colon the name is returned with no namespace. A default namespace in scope is not
    // applied.
    if (inx < 0)
    {
        // create unqualifed name
        return CCName.createName (qname);
    }
    else if (inx == 0 || inx == qname.length () - 1)
    {
        // A leading or trailing colon (":x" or "x:") is rejected unchecked. "a:b:c" splits at the
        // first colon into prefix "a" and local name "b:c".
        throw new IllegalStateException ("invalid QName '" + qname + "' for fault code");
    }
    
    String prefix = qname.substring (0, inx);
    String localName = qname.substring (inx + 1);

    // map prefix to namespace as declared in fault element
    String uri = faultCodeElement.getURIForPrefix (prefix);
    // The prefix is resolved against the declarations in scope at the fault code element, as
    // setFaultCode(Name) arranges.
    if (uri == null)
    {
    	throw new IllegalStateException ("namespace prefix '" + prefix +
    							"' undefined for fault code value '" + qname + "'");
    }
    
    // create qualified name object
    return CCName.createName (localName, prefix, uri);
}


/**
 * Sets the fault string for this <B>SOAPFault</B> object to the given
 * string and localized it using the given <B>Locale</B>
 * object.
 *
 * @param   faultString the fault string
 * @param   locale      The locale object describing the language being used in 
 *                      the fault string
 * @throws  SOAPException   if there is a SOAP error
 */
public void setFaultString (String faultString, Locale locale) throws SOAPException
{
	// default behaviour
	setFaultString (faultString);
	
	// decorate using supplied locale
	if (faultString != null && locale != null)
	{
		// This cannot be null, because setFaultString has just created or updated the reason child
		// with non-null text.
		CCElement faultReason = getChildByName (getConstants ().getFaultReasonName ());
		 
		// locale string in XML is {language}-{country}, with a '-' separating the
		// fields; the country is only added if present
		String lang = locale.getLanguage ();
   		// Example: Locale("en", "US") gives "en-US". Locale("fr") has an empty country and gives
   		// just "fr".
   		if (!StringUtils.isNullOrEmpty (locale.getCountry (), false))
   		{
      		lang += '-' + locale.getCountry ();
    	}

    	// xml:lang must be in the reserved XML namespace to be read as the standard language
    	// attribute.
    	faultReason.setAttributeNS ("http://www.w3.org/XML/1998/namespace", "xml:lang", lang);
	}
}

/**
 * Returns the locale associated with the faultstring for this
 * <B>SOAPFault</B> object if a locale can be determined from the SOAP message
 * and <B>null</B> otherwise.
 * <P>
 * If there is no lang attribute in the fault string element, null is returned.
 *
 * @return  the <B>Locale</B> object representing the locale of
 *          the <B>faultstring</B> or <B>null</B>
 *          if the <B>Locale</B> cannot be determined
 */
public Locale getFaultStringLocale ()
{
	// get fault string element
	CCElement faultReason = getChildByName (getConstants ().getFaultReasonName ());
	if (faultReason == null)
	{
		return null;
	}

	// if no 'xml:lang' attribute, then return null
	String lang = faultReason.getAttribute ("xml:lang");
	// The attribute is read by qualified name "xml:lang", matching how setFaultString writes it.
	// An empty value counts as absent.
	if (StringUtils.isNullOrEmpty (lang, false))
	{
		return null;
	}

	// split "{language}-{country}", but note that the fields may also be
	// separated by an underscore, so take this into account
	int inx = lang.indexOf ('-');
	if (inx < 0)
    {
        inx = lang.indexOf ('_');
    }

	// Example: "en-US" and "en_GB" split into language and country; "de" gives an empty country. A
	// hyphen wins over an underscore when both appear.
	return (inx < 0) ? new Locale (lang, "") : new Locale (lang.substring (0, inx), lang.substring (inx + 1));
}

/**
 * Gets the mandatory SOAP fault code value as a QName object. The QName
 * object returned has had the correct namespace set based on the qualified
 * fault code value's prefix.
 * <P>
 * Users are encouraged to call <B>getFaultCodeAsName ()</B> rather than this method,
 * to work properly with all SAAJ implemntations.  Note that this method
 * drops the prefix portion of the name.
 * 
 * @return  a QName representing the faultcode
 */
public QName getFaultCodeQName ()
{
	// find declared fault code value as a name object
	Name faultCodeName = getFaultCodeAsName ();
	
	// convert to a qname object
	return (faultCodeName == null) ? null
	           : new QName (faultCodeName.getURI (), faultCodeName.getLocalName ());
}

//========================================================================
// Helper methods
//========================================================================
/**
 * Sets the text value of given named child element.
 * <p>
 * Generally used to set the SOAP fault code and string values. If
 * the supplied text value is null, then the named child element is
 * removed.
 * 
 * @param	childName	the name of the child element
 * @param	value	the text value for the child element
 */
void setTextValue (Name childName, String value)
{
	String uri = childName.getURI ();
	String localName = childName.getLocalName ();
    String prefix = childName.getPrefix ();
	// A null value never creates an element. It only removes an existing one.
	CCElement domElement = getElementByName (uri, localName);

    if (domElement != null)
    {
	    if (value == null)
	    {
	    	removeChild (domElement);    		
	    }
	    else
	    {
	    	domElement.setText (value);
	    }
    }
    else if (value != null)
    {
	    // The new child takes the prefix carried by the constant's Name, not the prefix of this
	    // fault.
	    CCElement newChild = getOwner ().createElement (uri, localName, prefix);
	    newChild.appendText (value);

		// insert new child before the detail, if there is one
	    Element detList = getDetail ();
	    // Code, string and actor children go before any detail, so the detail stays the last
	    // child.
	    if (detList != null)
	    {
	    	insertBefore (newChild, detList);
	    }
	    else
	    {
	        appendChild (newChild);
	    }
    }
}

/**
 * Gets the text value of given named child element.
 * @param	childName	name of the element
 * 
 * @return	the text value of the element
 */
String getTextValue (Name childName)
{
    CCElement child = getChildByName (childName);
    // A missing child gives null, which callers pass on as "not set".
    return (child == null) ? null : child.getText ();
}

/**
 * Gets the child element for the given qualified name.
 * 
 * @param	childName	the qualified name of the required child element
 * 
 * @return		the found child element
 */
CCElement getChildByName (Name childName)
{
    return getCCElement ().getElementByName (childName.getURI (),
                                             childName.getLocalName ());
}

/**
 * Instance of an iterator for iterating over faults.
 */
Iterator createElementIterator (Name name)
{
    // The fault iterator lets a detail child reached by iteration come back wrapped as a Detail.
    return new SoapFaultIterator (this, name);
}

}
