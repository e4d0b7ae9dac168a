package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.utils.DOMUtils;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPHeaderElement;

/**
 * An object representing the contents in the SOAP header part of the SOAP envelope.
 */
public class CCSoapHeaderElement extends CCSoapElement implements SOAPHeaderElement
{
/**
 * Construct an empty SOAP header element.
 */
protected CCSoapHeaderElement (CCDocument owner, Name name)
{
    super (owner, name);
}

/**
 * Construct an empty SOAP header element.
 */
public CCSoapHeaderElement (CCDocument owner, String localName,
                                                    String prefix, String uri)
{
    super (owner, localName, prefix, uri);
}

/**
 * Construct a SOAP header element using the given element.
 * 
 * @param  element	the element to be wrapped
 */
protected CCSoapHeaderElement (CCSoapElement element)
{
    super (element);
}

/**
 * Sets the actor associated with this <B>SOAPHeaderElement</B>
 * object to the specified actor.
 *
 * @param actorURI the URI for the actor, or null to remove the actor attribute
 */
public void setActor (String actorURI)
{
    // if there is no actor specified, then remove the actor attribute
    Name roleName = getConstants ().getRoleName ();
    if (actorURI == null)
    {
        // A null actor removes the attribute. getActor then returns null, not an empty string.
        getCCElement ().removeAttributeNS (roleName.getURI (),
                                           roleName.getLocalName ());
    }
    else
    {
        // The attribute's namespace and local name come from the version's role constant.
        DOMUtils.setAttribute (getCCElement (), (QName)roleName, actorURI);
    }
}

/**
 * Returns the uri of the actor attribute of this <B>SOAPHeaderElement</B>
 *
 * @return the URI of the actor
 */
public String getActor ()
{
    Name roleName = getConstants ().getRoleName ();
    String actor = getCCElement ().getAttributeNS (roleName.getURI (),
                                                   roleName.getLocalName ());
    // DOM getAttributeNS gives "" for a missing attribute. That is turned into null so a missing
    // actor reads as null.
    return (actor.length () == 0) ? null : actor;
}

/**
 * Sets the mustUnderstand attribute of this <B>SOAPHeaderElement</B>
 * object to be either true or false.
 *
 * @param mustUnderstand <CODE>true</CODE> to set the mustUnderstand attribute
 * to true; <CODE>false</CODE> to set it to false
 */
public void setMustUnderstand (boolean mustUnderstand)
{
    SAAJConstants constants = getConstants ();
    Name muName = constants.getMustUnderstandName ();
    
    // The literal written for true or false comes from the version constants, not from a fixed
    // string here.
    DOMUtils.setAttribute (getCCElement (), (QName)muName,
                           constants.getMustUnderstandValue (mustUnderstand));
}

/**
 * Returns <CODE>true</CODE> if the mustUnderstand attribute of this
 * <B>SOAPHeaderElement </B> is turned on; <CODE>false</CODE> otherwise.
 *
 * @return true if the mustUnderstand attribute of this
 * <B>SOAPHeaderElement</B> is turned on; <CODE>false</CODE> otherwise.
 */
public boolean getMustUnderstand ()
{
    Name muName = getConstants ().getMustUnderstandName ();
    String value = getCCElement ().getAttributeNS (muName.getURI (), muName.getLocalName ());
    
    // A missing attribute means false. Any other text must parse as a boolean, or an unchecked
    // exception is thrown naming the bad value.
    try
    {
        // has attribute not been set?
        return (value.length () == 0) ? false : TypeUtils.getboolean (value);
    }
    catch (TypeConversionException e)
    {
        throw new JAXRPCExceptionImpl ("invalid boolean value '" + value +
                                               "' for 'mustUnderstand' attribute");
    }
}

}
