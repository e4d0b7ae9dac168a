package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

/**
 * Entry inside a fault detail. It adds nothing to CCSoapElement beyond its type.
 */
public class CCDetailEntry extends CCSoapElement implements DetailEntry
{

	protected CCDetailEntry(Name name)
	{
		super(name);
	}

	protected CCDetailEntry(CCElement e, SAAJConstants c, Name elemName)
	{
		super(e, c, elemName);
	}
}
