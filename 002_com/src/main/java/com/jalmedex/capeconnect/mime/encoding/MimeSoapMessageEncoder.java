package com.jalmedex.capeconnect.mime.encoding;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessagePart;
import com.jalmedex.capeconnect.ccmessage.CCMessagePartImpl;
import com.jalmedex.capeconnect.mime.MimeCarrier;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.soap.encoding.CCValueSoapMessageEncoder;
import com.jalmedex.utils.StringNameValue;

import java.util.Iterator;
import java.util.List;

/**
 * A MimeSoapMessageEncoder creates CCValue objects for MIME parts
 * that are associated with an incoming CCMessage, and adds
 * MIME parts to the outgoing message for any MIME-related CCValues
 * that exist in the resultant value graph.
 */
public class MimeSoapMessageEncoder extends CCValueSoapMessageEncoder {

	/**
	 * This custom implementation allows the adapter to access the MIME
	 * parts of the request message.
	 *
	 * @param message the incoming request message
	 */
	protected CCValueResolver createDecodeResolver(CCMessage message)
		throws CCException {

		// A message with no parts gets a null resolver, not an empty one.
		CCValueResolver result = null;
		int partCount = message.getPartCount();

		// if there is at least one part, process even if only the soap part
		if(partCount > 0) {
			try {
				result = CCValueFactory.getResolver();

				// Every part, the SOAP part included, is wrapped in a MimeCarrier and registered
				// under its part id.
				for(int i = 0; i < partCount; i++) {
					CCMessagePart part = message.getMessagePart(i);
					byte[] content = part.getContent();

					// The part's content type and all its headers travel with the carrier, so
					// createMessageParts can put them back on output.
					MimeCarrier carrier = new MimeCarrier(content, part.getContentType() );
					Iterator iter = part.getHeaders();
					while (iter.hasNext()) {
						carrier.addHeader( (StringNameValue)iter.next() );
					}


					CCValue ccvalue = CCValueFactory.getSimpleValue(carrier);
					result.registerId((part.getId()), ccvalue);
				}
			}
			catch(Exception ex) {
				throw new CCException(
					CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT,
					"failed to read message attachments", ex);
			}
		}

		return(result);
	}

	/**
	 * This custom implementation allows MIME parts associated with
	 * the given list of CCValues to be added to the outgoing message.
	 *
	 * @param mimeParts reference to the attachment parts
	 * @param message the outgoing message
	 */
	protected void createMessageParts(List mimeParts, CCMessage message)
		throws CCException {

		int size = 0;

		// A null or empty list adds no parts.
		if(mimeParts != null && (size = mimeParts.size()) > 0) {
			try {
				for(int i = 0; i < size; i++) {
					// Each entry must be a SimpleValue whose representation is a CCDataSource.
					// Otherwise the ClassCastException is converted below, while other runtime
					// exceptions pass through unchanged.
					SimpleValue sv = (SimpleValue)mimeParts.get(i);
					CCDataSource ds =
						(CCDataSource)((CCValue)sv).getRepresentation();

					CCMessagePart part = new CCMessagePartImpl();
					part.setContentType(ds.getContentType());
					part.setContent(ds.toByteArray());
					part.setId(ds.getExternalId());


					// Only a MimeCarrier holds headers. A plain CCDataSource produces a part with
					// just its content type, content and id.
					if (ds instanceof MimeCarrier ) {
						MimeCarrier carrier = (MimeCarrier)ds;
						Iterator iter = carrier.getHeaders().iterator();
						while ( iter.hasNext()) {
							part.addHeader((StringNameValue)iter.next());
						}
					}
					// Parts are appended in list order.
					message.addMessagePart(part);
				}
			}
			catch(ClassCastException ex) {
				throw new CCException(
					CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT,
					"failed to write message attachments - unexpected type",
					ex);
			}
		}
	}
}
