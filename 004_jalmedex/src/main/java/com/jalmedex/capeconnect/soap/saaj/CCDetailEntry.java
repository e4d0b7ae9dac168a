/*
 * Marks a SOAP element as a fault detail entry, adding nothing beyond the CCSoapElement behaviour
 * it inherits.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCDocument;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

public class CCDetailEntry extends CCSoapElement implements DetailEntry
{

	protected CCDetailEntry(CCDocument owner, Name name)
	{
		super(owner, name);
	}

	protected CCDetailEntry(CCSoapElement delegate)
	{
		super(delegate);
	}
}
