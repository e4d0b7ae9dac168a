/*
 * Creates CCSoapMessage instances, either empty with the default SAAJ constants or parsed from
 * MIME headers and an input stream.
 */
package com.jalmedex.capeconnect.soap.saaj;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class CCMessageFactory extends MessageFactory
{
	/**
	 * Name of the standard SAAJ lookup property for choosing a MessageFactory implementation.
	 */
	public final static String PROP_MESSAGE_FACTORY = "javax.xml.soap.MessageFactory";


	public SOAPMessage createMessage() throws SOAPException
	{
		return new CCSoapMessage(SAAJUtils.DEFAULT_CONSTANTS);
	}

	public SOAPMessage createMessage(MimeHeaders headers, InputStream in)
		throws IOException, SOAPException
	{
		return new CCSoapMessage(headers, in);
	}
}
