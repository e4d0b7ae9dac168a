package com.jalmedex.capeconnect.attachments.dime.serialization;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.attachments.dime.DIMEConstants;
import com.jalmedex.capeconnect.soap.impl.DefaultArgumentSerializationHelper;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Wraps default argument serialization with DIME attachment handling; the "_dime_layout_" property
 * of the argument metadata selects open or closed layout.
 */
public class DIMEArgumentSerializationHelper extends DefaultArgumentSerializationHelper
{
	public void init(ApplicationContext aAppCtx, SOAPMessage aMessage, OperationInfo aOp)
	throws SOAPException
	{
		super.init(aAppCtx, aMessage, aOp);
	}

	/**
	 * serializes and writes the In and InOut parameters of aCall to aDest
	 * 
	 * @param aDest
	 *            the XmlWriter to write the parameters to
	 * @param aCall
	 *            the WSCall to get the parameters from
	 * @param aEncoding
	 *            the encoding style to use for the parameters
	 * @param aIOInfo
	 *            the call arg metadata info
	 */
	public void serializeArgs(XmlWriter aDest, WSCall aCall, String aEncoding, InputOutputInfo aIOInfo)
	throws SerializationException, SOAPException
	{
		// The same message receives the attachments and, after serialization, its DIME content
		// type.
		SOAPMessage soapMessage = getSOAPMessage();

		// wrap the destination in a writer that collects DIME attachments
		DIMEXmlWriter dio = new DIMEXmlWriter(aDest, soapMessage);

		// N.B. this may result in child writers being created and populated
		super.serializeArgs(dio, aCall, aEncoding, aIOInfo);
		
		// recover attachment parts set by interceptors
		String layout = (String)aIOInfo.getProperty("_dime_layout_");
		// Only the open layout appends attachments left by interceptors, and they come after those
		// produced while serializing the arguments.
		if (DIMEConstants.URI_LAYOUT_OPEN.equals(layout))
		{
			CallContext aCtx = CallContextFactory.getCurrentContext();
			
			AttachmentPart[] ap = (AttachmentPart[])aCtx.getProperty(DIMEConstants.PROP_RESPONSE_ATTACHMENTS);
			if (ap != null)
			{
				// Removing the property stops the same attachments from being added again later in
				// this call context.
				aCtx.removeProperty(DIMEConstants.PROP_RESPONSE_ATTACHMENTS);
				for (int i=0; i<ap.length; i++)
				{
					dio.addAttachment(ap[i]);
				}
			}
		}

		// Headers are set only after serializing: the content type becomes application/dime and
		// the SOAP part is tagged with the envelope namespace URI.
		MimeHeaders headers = soapMessage.getMimeHeaders();
		headers.setHeader("content-type", DIMEConstants.CONTENT_TYPE);
		soapMessage.getSOAPPart().setMimeHeader(DIMEConstants.URI_TYPE, soapMessage.getSOAPPart().getEnvelope().getElementName().getURI());
	}

	/**
	 * parses SOAP body to create Out and InOut parameters and return values
	 * 
	 * @param aSource
	 *            the Reader to read the soap response from
	 * @param aCall
	 *            the WSCall to load with return values
	 * @param aMethodElement
	 *            the SOAPElement that represents the method call response
	 * @param aIO
	 *            the call arg metadata info
	 * @param aEncoding
	 *            the encoding style to use when deserializing
	 */
	public void deserializeArgs(XmlReader aSource, WSCall aCall, SOAPElement aMethodElement, InputOutputInfo aIO, String aEncoding)
	throws SerializationException, SOAPException
	{
		// attachments are read-ahead
		DIMEXmlReader din = new DIMEXmlReader(aSource, getSOAPMessage());

		// Attachments are consumed in order as argument references are read; whatever remains is
		// handled below.
		super.deserializeArgs(din, aCall, aMethodElement, aIO, aEncoding);
		
		// stash the attachments for the interceptors chain to use
		String layout = (String)aIO.getProperty("_dime_layout_");
		// Closed layout allows no attachments beyond those referenced by arguments; any leftover
		// fails the call.
		if (DIMEConstants.URI_LAYOUT_CLOSED.equals(layout))
		{
			if (din.hasMoreAttachments())
				throw new com.jalmedex.utils.exception.SOAPExceptionImpl("trailing attachments in SOAPMessage not allowed with DIME closed-layout");
		}
		else if (DIMEConstants.URI_LAYOUT_OPEN.equals(layout))
		{
			// collect the remaining attachments
			List l = new ArrayList();
			// Open layout stores every remaining attachment, possibly none, under the request
			// property; any other or missing layout leaves them unread.
			while (din.hasMoreAttachments())
				l.add(din.nextAttachment());
				
			AttachmentPart[] ap = (AttachmentPart[])l.toArray(new AttachmentPart[l.size()]);
			
			CallContext aCtx = CallContextFactory.getCurrentContext();
			aCtx.setProperty(DIMEConstants.PROP_REQUEST_ATTACHMENTS, ap);
		}
	}
}
