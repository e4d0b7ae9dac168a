package com.jalmedex.capeconnect.soap.process;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.exception.MustUnderstandException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageEncoder;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

/**
 * SOAPMessageHandler checks for a <pre>mustUnderstand</pre> attribute in the SOAP
 * message. If the attribute is set to <pre>true</pre> a MustUnderstandException
 * is thrown.
 *
 */
public class SOAPMessageHandler implements CCMessageHandler {

	private static final String MUSTUNDERSTAND_ATTR = "mustUnderstand=";
	private static final String SOAP_ENV_URI = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String ENC_STYLE_ATTR = "encodingStyle";

	public final static String MODULE =
			"capeconnect.msg-process.SOAPMessageHandler";
	protected final Logger logger = 
			LogControl.getLogger(MODULE);

	public final static String MSG_FORMAT = "soap";
	
	// Encoder for SOAP error responses, created on first use
	private static CCMessageEncoder encoder;

	final CCMessageHandler messageHandler;
	
	public SOAPMessageHandler(CCMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public String getHandlerType() {
		return MSG_FORMAT;
	}
	
	/**
	 * Checks the message for a mustUnderstand attribute.
	 */
	public CCMessage processRequest(CCMessage request) throws CCException {
		if (logger.isDebugEnabled()) logger.debug("ENTER: SOAPMessageHandler.processRequest()");
		// The check runs before delegating, so a flagged message never reaches the wrapped
		// handler.
		checkMustUnderstand(request.getMessageText());
		CCMessage response = messageHandler.processRequest(request);
		if (logger.isDebugEnabled()) logger.debug("EXIT: SOAPMessageHandler.processRequest()");
		return response;
	}
	
	public CCMessage handleError(CCMessage request, CCMessage response, Throwable someFault) throws CCException {
		// One encoder, created on first use, is shared by all instances.
		CCMessageEncoder enc;
		synchronized (SOAPMessageHandler.class) {
			if (encoder == null)
				encoder = EncoderDecoderFactory.getEncoderForFormat(MSG_FORMAT);
			enc = encoder;
		}

		return enc.encodeError(request, response, someFault);
	}

	/**
	 * Check the message for mustUnderstand attributes.
	 * If the attribute is set to <pre>true</pre> then an exception 
	 * is thrown.
	 */
	static void checkMustUnderstand(String request) throws MustUnderstandException, CCException {
		// A message without the SOAP envelope namespace is passed through unchecked.
		String soapenvTag = getSoapEnvTag(request, 0);
		if (soapenvTag == null) {
			return;
		}

		// With prefix "soapenv", this searches for "soapenv:mustUnderstand=".
		String mustUnderstandAttr = soapenvTag + ":" + MUSTUNDERSTAND_ATTR;

		int idx = 0;
		while (idx >= 0) {
			idx = request.indexOf(mustUnderstandAttr, idx);
			// idx now points at the opening quote. The value runs to the next identical quote, so
			// mustUnderstand="1" gives "1". Any value TypeUtils.getboolean reads as true rejects
			// the message.
			if (idx > 0) {
				idx += mustUnderstandAttr.length();
				String s = request.substring(idx+1, 
					request.indexOf(request.charAt(idx), idx+1));
				boolean mustUnderstand;
				try {
					mustUnderstand = TypeUtils.getboolean(s);
				} catch (TypeConversionException notBoolean) {
					// a value that is no boolean does not ask for understanding
					mustUnderstand = false;
				}
				if (mustUnderstand) {
					throw new MustUnderstandException("mustUnderstand could not be processed");
				}
			}
		}
	}

	private static String getSoapEnvTag(String request, int start) {
		int idx = request.indexOf(SOAP_ENV_URI, start);
		if (idx < 0) return null;

		idx -= 2;  // skip back over the opening quote and '='
		int idx2 = idx;
		int idx3 = ENC_STYLE_ATTR.length()-1;
		
		while (idx2 > 0) {
			char c = request.charAt(idx2);
			if (c == ':') {				
				return request.substring(idx2+1, idx);
			} else if (Character.isWhitespace(c)) {
				// Whitespace before any ':' means this occurrence is not in a prefixed attribute,
				// e.g. a default xmlns=. The search resumes after it.
				return getSoapEnvTag(request, idx+SOAP_ENV_URI.length());
			} else {
				idx2--; idx3--;
			}
		}

		return null;
	}
}
