/*
 * Models the detail part of a SOAP fault over a wrapped DOM element, named by the fault detail
 * name from the constants. Children added by Name become new DOM elements wrapped as CCDetailEntry
 * objects, child iteration goes through DetailIterator, and adding text throws a SOAPException.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class CCDetail extends CCSoapElement implements Detail
{

	protected CCDetail(CCElement e, SAAJConstants c)
	{
		super(e, c, c.getFaultDetailName());
	}

	protected CCDetail(SAAJConstants c) throws SOAPException
	{
		super(c, c.getFaultDetailName());
	}

	/**
	 * Creates the child DOM element from the Name's URI, local name and prefix, then wraps it with
	 * that same Name; addChildElement(Name) builds its result the same way.
	 */
	public DetailEntry addDetailEntry(Name name)
		throws SOAPException
	{
		CCElement e = domElement.addElement(
				name.getURI(), name.getLocalName(), name.getPrefix());
		return new CCDetailEntry(e, constants, name);
	}

	public Iterator getDetailEntries()
	{
		// Delegates to getChildElements, so any change to that iterator also changes the detail
		// entries returned here.
		return getChildElements();
	}

	public Iterator getChildElements()
	{
		return new DetailIterator(this);
	}

	public SOAPElement addChildElement(Name name) throws SOAPException
	{
		CCElement e = domElement.addElement(
				name.getURI(), name.getLocalName(), name.getPrefix());
		return new CCDetailEntry(e, constants, name);
	}

	public SOAPElement addChildElement(SOAPElement element)
		throws SOAPException
	{
		// Any other element is added through the superclass and the added element is wrapped
		// as a detail entry. The added element must be a CCSoapElement for the cast to succeed.
		if (element instanceof CCDetailEntry)
			return super.addChildElement(element);
		else
			return new CCDetailEntry(
					((CCSoapElement)super.addChildElement(element)).domElement, constants, element.getElementName());
	}

	public SOAPElement addTextNode(String text) throws SOAPException
	{
		// Text directly under the detail is refused with a localized message instead of being
		// added.
		throw new SOAPException(resources.msg("soap.saaj.detail.text"));
	}
}
