package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * Intercepts JAX-RPC Message requests before they are sent, and after they
 * are recieved. On a response this handler finds a set SOAP header, removes it
 * from the SOAP message and stores it; on later requests the stored header is
 * added to the SOAP message.
 * 
 */
public class SoapCorrelationHeaderInterceptor implements Handler {

	/**
	 * Key for the SOAP header element namespace when configuring the handler.
	 */
	public static final String CFG_PROP_HEADER_ELEMENT_NS = "header.ns";

	/**
	 * Key for the SOAP header element name when configuring the handler.
	 */
	public static final String CFG_PROP_HEADER_ELEMENT_NAME = "header.name";
	
	/**
	 * The logger object to log to
	 */
	protected static final Logger logger = LogControl.getLogger(SoapCorrelationHeaderInterceptor.class);
	
	/**
	 * The helper used for jalmedex messages.
	 */
	protected static final I18NHelper resources = I18NHelper.getInstance(SoapCorrelationHeaderInterceptor.class);

	/**
	 * The cached correlation header to add to the SOAP messages. This intercepter really
	 * is a one header intercepter, as this cached correlation header is not typed to
	 * a given service, so is only of use in the context of one (web) service server.
	 * WARNING: This could cause problems if this interceptor was accidently used on
	 * multiple web service servers. It is anticipated that any implementers would use
	 * this Interceptor on a one-for-one ratio with their web services.
	 */
	SOAPHeaderElement correlationHeader;
	
	/**
	 * The namespace name of the SOAP header to target. This is set by the
	 * handler configuration.
	 */
	String correlationHeaderElementNamespace;

	/**
	 * The name of the SOAP header to target. This is set by the
	 * handler configuration.
	 */
	String correlationHeaderElementName;

	/**
	 * The cached SOAP header name to target. The namespace value is
	 * contained in it.
	 */
	Name correlationHeaderName;

	/**
	 * Both header.ns and header.name are required. Until init succeeds the element name stays
	 * null, and every other method then refuses to run.
	 */
	public void init(HandlerInfo info) {
		if (info == null)
		{
			throw new JAXRPCException(resources.msg("interceptor.error.missing_init", getClass().getName()));
		}
		Map cfg = info.getHandlerConfig();
		String headerNsStr = (String) cfg.get(CFG_PROP_HEADER_ELEMENT_NS);
		String headerNameStr = (String) cfg.get(CFG_PROP_HEADER_ELEMENT_NAME);
		
		if (headerNsStr == null)
		{
			throw new JAXRPCException(resources.msg("interceptor.error.missing_param", CFG_PROP_HEADER_ELEMENT_NS, getClass().getName()));
		}
		if (headerNameStr == null)
		{
			throw new JAXRPCException(resources.msg("interceptor.error.missing_param", CFG_PROP_HEADER_ELEMENT_NAME, getClass().getName()));
		}
		correlationHeaderElementNamespace = headerNsStr;
		correlationHeaderElementName = headerNameStr;
	}

	public void destroy() {
	}

	public QName[] getHeaders() {
		if (correlationHeaderElementName == null)
		{
			throw new JAXRPCException(resources.msg("interceptor.error.missing_init", getClass().getName()));
		}
		return new QName[] {new QName(correlationHeaderElementNamespace, correlationHeaderElementName) };
	}

	public boolean handleRequest(MessageContext context) {
		if (correlationHeaderElementName == null)
		{
			throw new JAXRPCException(resources.msg("interceptor.error.missing_init", getClass().getName()));
		}
		// Until a response has supplied a matching header, requests go out unchanged.
		if (correlationHeader != null)
		{
			try 
			{
				// Assumes a SOAP context; any other MessageContext throws ClassCastException.
				SOAPMessage soapMessage = ((SOAPMessageContext) context).getMessage();
				SOAPPart soapPart = soapMessage.getSOAPPart();
				SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
				SOAPHeader soapHeaders = soapEnvelope.getHeader();
				if (soapHeaders == null)
				{
					soapHeaders = soapEnvelope.addHeader();
				}
				// The same cached element is added to every following request until a response
				// replaces or clears it.
				soapHeaders.addChildElement(correlationHeader);
			
				if (logger.isDebugEnabled()) {	
					logger.debug(resources.msg("corrheader-interceptor.info.set_header", correlationHeaderName));
				}
			}
			catch (SOAPException se)
			{
				throw new JAXRPCExceptionImpl(se);
			}
		}
		return true;
	}
	public boolean handleResponse(MessageContext context) 
	{
		if (correlationHeaderElementName == null)
		{
			throw new JAXRPCException(resources.msg("interceptor.error.missing_init", getClass().getName()));
		}
		try
		{	
			SOAPMessage soapMessage = ((SOAPMessageContext) context).getMessage();
			SOAPPart soapPart = soapMessage.getSOAPPart();
			SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
			SOAPHeader soapHeaders = soapEnvelope.getHeader();
			// The Name is built once, from the first response's envelope, and then reused for all
			// later responses.
			if (correlationHeaderName == null)
			{
				correlationHeaderName = soapEnvelope.createName(correlationHeaderElementName, null, correlationHeaderElementNamespace);
			}
			// A response with no header section leaves the cached header as it was. One with
			// headers but no match clears it, because extractNamedHeader then returns null.
			if (soapHeaders != null) {
				correlationHeader = extractNamedHeader(correlationHeaderName, soapHeaders);
			}
		}
		catch (SOAPException se)
		{
			throw new JAXRPCExceptionImpl(se);
		}
		return true;
	}
	
	/**
	 * Faults leave the cached header untouched.
	 */
	public boolean handleFault(MessageContext context) 
	{
		return true;
	}

	/**
	 * When several headers match, only the last one is kept and detached; the others stay in the
	 * response. The kept header is removed from the response message.
	 */
	protected SOAPHeaderElement extractNamedHeader(Name headerName, SOAPHeader soapHeaders) throws SOAPException {
		Iterator iter = soapHeaders.getChildElements(headerName);
		SOAPHeaderElement soapHeaderField = null;
		int i = 0;
		while (iter.hasNext()) {
			soapHeaderField = (SOAPHeaderElement) iter.next();
			i++;
		}
		if (soapHeaderField != null) {
			soapHeaderField.detachNode();

			//declare the xsi namespace on the detached header
			soapHeaderField.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            
            if (logger.isDebugEnabled()) {
                logger.debug(resources.msg("corrheader-interceptor.info.recorded_header", headerName));
            }
		} else {
            // Logged only when an existing cached header is about to be replaced by null.
            if (logger.isDebugEnabled() && correlationHeader != null) {
                logger.debug(resources.msg("corrheader-interceptor.info.cleared_header", headerName));
            }
			soapHeaderField = null;
		}        
		return soapHeaderField;
	}
}
