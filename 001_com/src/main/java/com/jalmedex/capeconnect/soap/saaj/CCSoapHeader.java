package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

/**
 * This class represents the SOAP Header element.
 */
public class CCSoapHeader extends CCSoapElement implements SOAPHeader, SoapEnvelopeElement
{
/**
 * Construct a SOAP header element on the given SOAP part.
 *
 * @param  soapPart  the containing soap part
 */
CCSoapHeader (CCSoapPart soapPart)
{
    // The element name comes from the SOAP part's version constants.
    super (soapPart.getDocument (), soapPart.getConstants ().getHeaderName ());
}

/**
 * Construct a SOAP header element using the given element.  The name of the
 * wrapped DOM element must match that for a header element.  An exception
 * is thrown if the supplied DOM element does not have the correct name.
 *
 * @param 	element	the element to be wrapped
 * 
 * @throws IllegalArgumentException	the name of the wrapped DOM element did not match
 *									that for a header
 */
CCSoapHeader (CCSoapElement element) 
{
	super (element);
	
	SAAJConstants constants = getConstants ();
	Name expectedName = constants.getHeaderName ();	
	// The URI and local name must both match; the prefix is ignored. Unlike the envelope, a
	// mismatch here throws an unchecked exception.
	if (!expectedName.getURI ().equals (element.getNamespaceURI ()) ||
	    !expectedName.getLocalName ().equals (element.getLocalName ()))
	{
		throw new IllegalArgumentException ("invalid name '" + element.getQName () +
											"' for SOAPHeader. Expected '" +
											expectedName);
	}
}

/**
 * Creates a new <B>SOAPHeaderElement</B> object initialized with the given
 * <B>Name</B> object and adds the new element to this <B>SOAPHeader</B> object.
 *
 * @param   name    a <B>Name</B> object containing the name of the new
 *                  <B>SOAPHeaderElement</B> object
 *
 * @return  the <B>SOAPHeaderElement</B> object that was created
 *
 * @throws  SOAPException if there is an error in creating the <B>SOAPHeaderElement</B>
 *                        object
 */
public SOAPHeaderElement addHeaderElement (Name name) throws SOAPException
{
    // The cast holds because addChildElement(Name) in this class always creates a
    // CCSoapHeaderElement.
    return (SOAPHeaderElement)addChildElement (name);
}

/**
 * Returns an <B>Iterator</B> over all the <B>SOAPHeaderElement</B>
 * objects in this <B>SOAPHeader</B> object that have the specified
 * <B>actor</B>.
 * 
 * @param actor the <B>actor</B> for which to get the header elements 
 * 
 * @return an iterator over all the <B>SOAPHeaderElements</B> objects of
 *         this <B>SOAPHeader</B> that have the specified <B>actor</B>
 */
public Iterator examineHeaderElements (String actor)
{
    // A null mustUnderstand means any value matches, and false means nothing is detached.
    return getHeaderElements (actor, null, false);
}

/**
 * Returns an <B>Iterator</B> over all the <B>SOAPHeaderElement</B> objects
 * in this <B>SOAPHeader</B> object that have the specified <B>actor</B> and detaches
 * them from this <B>SOAPHeader</B> object.
 * 
 * @param actor the <B>actor</B> for which to get the header elements 
 * 
 * @return an iterator over all the <B>SOAPHeaderElement</B> objects of
 *         this <B>SOAPHeader</B> that have the specified <B>actor</B>
 */
public Iterator extractHeaderElements (String actor)
{
    return getHeaderElements (actor, null, true);
}

/**
 * Returns an <B>Iterator</B> over all the <B>SOAPHeaderElement</B>
 * objects in this <B>SOAPHeader</B> object that have the specified
 * actor and that have a <B>mustUnderstand</B> attribute
 * whose value is equal to <B>true</B>.
 * 
 * @param actor the <B>actor</B> for which to get the header elements 
 * 
 * @return an iterator over all the <B>SOAPHeaderElement</B> objects of
 *         this <B>SOAPHeader</B> that have the specified <B>actor</B>
 *          and are mustUnderstand
 */
public Iterator examineMustUnderstandHeaderElements(String actor)
{
    // Only elements whose mustUnderstand reads as true are returned. A missing attribute reads as
    // false and is excluded.
    return getHeaderElements (actor, Boolean.TRUE, false);
}

/**
 * Returns an Iterator over all the  SOAPHeaderElement objects
 * in this SOAPHeader object
 *
 * @return an iterator over all the <B>SOAPHeaderElement</B> objects of
 *         this <B>SOAPHeader</B>
 *
 */
public Iterator examineAllHeaderElements()
{
	// This returns every child, with no actor or mustUnderstand filter and no detaching.
	return getChildElements();
}

/**
 * Returns an <B>Iterator</B> over the <B>SOAPHeaderElement</B>
 * objects in this <B>SOAPHeader</B> object that have no actor attribute,
 * and detaches them from this <B>SOAPHeader</B> object.
 *
 * 
 * @return an iterator over the extracted <B>SOAPHeaderElement</B> objects of
 *         this <B>SOAPHeader</B>
 *
 */
public Iterator extractAllHeaderElements()
{
    // A null actor is compared with getActor, which returns null when the attribute is missing or
    // empty.
    return getHeaderElements (null, null, true);
}

/**
 * Returns an <B>Iterator</B> over all the <B>SOAPHeaderElement</B>
 * objects that meet the specified conditions. The conditions are that the
 * actor equals <B>actor</B> and that the <B>mustUnderstand</B> attribute 
 * equals <B>mustUnderstand</B>, provided that the value <B>mustUnderstand</B> is not 
 * <B>null</B>. If <B>mustUnderstand</B> is <B>null</B>, it matches any value for 
 * the <B>mustUnderstand</B> attribute.
 * 
 * @param actor the <B>actor</B> for which to get the header elements 
 * @param mustUnderstand the required mustUnderstand value, or <B>null</B>
 * to match any value
 * @param remove if <B>true</B> the returned <B>SOAPHeaderElement</B>
 * objects are detached from the <B>SOAPHeader</B> object before returning,
 * if it is <B>false</B> the header elements are *not* detached.
 * 
 * @return an iterator over all the matched <B>SOAPHeaderElement</B>
 *         objects of this <B>SOAPHeader</B>
 */
Iterator getHeaderElements (String actor, Boolean mustUnderstand, boolean remove)
{
    // scan through child elements and match those that match actor and mu conditions
    Iterator children = getChildElements ();
    Iterator matches;
    // The removal list is only allocated when detaching. The match list is made lazily, so a scan
    // with no match allocates nothing.
    List toBeRemoved = (remove) ? new ArrayList (10) : null;
    List found = null;

    while (children.hasNext ())
    {
        // Every child must be a CCSoapHeaderElement. This relies on the header iterator wrapping
        // each child element.
        CCSoapHeaderElement headerElement = (CCSoapHeaderElement)children.next ();

        // does element match given actor property?
        if (StringUtils.stringEquals (actor, headerElement.getActor ()))
        {
			// determine if header element is mustUnderstand, if required
			if (mustUnderstand != null)
			{
			  boolean mu = headerElement.getMustUnderstand ();
			  if (mustUnderstand.booleanValue () != mu)
			  {
			    // A mustUnderstand mismatch skips the element even though its actor matched.
			    continue;
			  }
			}
            
            // creating the list of matching elements is delayed until a match
            // is actually made
            if (found == null)
            {
                found = new ArrayList (8);
            }
            found.add (headerElement);

			// if removal is required, then remember header element for detaching
			if (remove)
			{
			  toBeRemoved.add (headerElement);
			}
        }
    }

    // create appropriate iterator
    matches = (found == null) ? TypeUtils.EMPTY_ITERATOR : found.iterator ();

    // detach matched header elements from parent, if required  
	if (remove && toBeRemoved.size () > 0)
	{
	  // Detaching waits until the scan is over so the child iterator is not changed while it is
	  // walked. The returned iterator still holds the detached elements.
	  for (int i = 0, n = toBeRemoved.size (); i < n; i++)
	  {
	    ((SOAPElement)toBeRemoved.get (i)).detachNode ();
	  }
	}
	
	// finally return matches iterator
    return matches;
}

/**
 * Adds a child element with the specified <B>Name</B> to this
 * <B>SOAPElement</B> object.
 * <P>
 * If this element should contain a namespace declaration for the namespace
 * being added, then it is the callers responsibility to call the following
 * <B>addNamespaceDeclaration</B> before calling this method.
 *
 * @param   name    the <B>Name</B> object describing the new element
 *
 * @return  the new <B>SOAPElement</B> object that was created
 *
 * @throws  SOAPException  if there is an error in creating the new element
 */
public SOAPElement addChildElement (Name name) throws SOAPException
{
    // No namespace declaration is added for the name. Per the method's contract, the caller must
    // declare it beforehand if needed.
    SOAPHeaderElement headerElement = new CCSoapHeaderElement (getOwner (), name);
    appendChild (headerElement);
    return headerElement;
}

/**
 * Adds a child <B>SOAPElement</B> object to this <B>SOAPElement</B> object.
 * This method is provided as a convenience for when it is
 * necessary or desirable to reuse a <B>SOAPElement</B> object
 * such as when passing a <B>SOAPElement</B> object from one
 * <B>SOAPElement</B> object to another.
 * <P>
 * Elements that are not header elements are wrapped in a header element.
 * 
 * @param element  the <B>SOAPElement</B> object to be added as a child
 * 
 * @return  the new <B>SOAPElement</B> object that was added to this
 *          <B>SOAPElement</B> object
 * 
 * @throws  SOAPException if there is an error in attempting to add
 *                        the  new child <B>SOAPElement</B> object
 */
public SOAPElement addChildElement( SOAPElement element) throws SOAPException
{
    SAAJUtils.checkImpl (element);
    
    if (!(element instanceof SOAPHeaderElement))
    {
	    // A plain element is rewrapped so every header child is a header element, as
	    // getHeaderElements expects.
	    element = new CCSoapHeaderElement ((CCSoapElement)element);
    }
    
	appendChild( element);
	return element;
}

/**
 * Instance of an iterator for iterating over header elements.
 */
Iterator createElementIterator (Name name)
{
    return new SoapHeaderIterator (this, name);
}

/**
 * Wraps the specified element in a header element if required.
 * 
 * @param  element          a <B>SOAPElement</B> object.
 *
 * @return  a <B>CCSoapElement</B> object
 */
protected SOAPElement wrapIfRequired (SOAPElement element)
{
	if (element instanceof SOAPHeaderElement)
	{
		return element;
	}

	// the underlying implementation may already be a header element
	CCSoapNode soapNode = unwrap ((CCSoapNode)element);
	// If the wrapper's underlying node is already a header element, that header element is
	// returned rather than wrapped again.
	if (soapNode != element && soapNode instanceof SOAPHeaderElement)
	{
		return (SOAPElement)soapNode;
	}

	// Anything else is wrapped, so header children always come back as header elements.
	return new CCSoapHeaderElement ((CCSoapElement)element);
}

}
