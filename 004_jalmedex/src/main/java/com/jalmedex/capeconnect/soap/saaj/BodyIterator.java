/*
 * Builds on SoapElementIterator with a null second argument and allowText answering false.
 */
package com.jalmedex.capeconnect.soap.saaj;

class BodyIterator extends SoapElementIterator
{
	BodyIterator(CCSoapElement element)
	{
		super(element, null);
	}
	boolean allowText()
	{
		return false;
	}
}
