/*
 * Attaches a login ticket to each outgoing SOAP request. On first use it builds a cc-authenticate
 * proxy from the request's endpoint and keeps it for later calls. Every request then logs in again
 * with the username and password read in init, and the returned ticket goes into a
 * ccsec:sessionContext header element. Any failure is only logged and the request still goes on,
 * because handleRequest returns true in every case.
 */
package com.jalmedex.capeconnect.interceptors.client;

import com.jalmedex.capeconnect.security.authentication.CCAuthenticate;
import com.jalmedex.capeconnect.security.authentication.CCAuthenticateException;
import com.jalmedex.capeconnect.soap.proxy.ConcreteProxyFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.Stub;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * This client interceptor issues an authentication request to the cc-authenticate
 * endpoint derived from the target endpoint and embeds the returned ticket in the
 * SOAP header in the outgoing SOAP message.
 * 
 */
public class AuthCredentialsClientInterceptor implements Handler {

	/**
	 * Built once from the first request's endpoint and then reused, so later requests keep
	 * authenticating against that first derived address.
	 */
	private CCAuthenticate authenticateService = null;

	protected static final Logger logger = LogControl.getLogger(AuthCredentialsClientInterceptor.class);

	public final static String CAPE_SECURITY_SCHEMA = "http://www.jalmedex.com/XMLSchemas/security2.0/";
	public final static String SESSION_CONTEXT_NODE_NAME = "sessionContext";
	public final static String SESSION_TICKET_NODE_NAME = "ticket";

    /**
     * Set only by init from the handler config; both stay null until init runs and are passed to
     * login as they are.
     */
    String username, password;

    public boolean handleRequest(MessageContext msgContext) {
		String requestURI = (String)msgContext.getProperty("_d_e");
		try {
			if (authenticateService == null) {
				authenticateService = getAuthenticate(requestURI);
			}
			// A login is made for every request, so each message carries a newly issued ticket
			// rather than a stored one.
			String ticket = authenticateService.login(username, password);

			SOAPMessage _message = (SOAPMessage)msgContext.getProperty("_m_");
			addCCAuthnSoapHeader(_message, ticket);
		}

		catch( Exception e )
		{
			logger.error( "Unable to authenticate message", e );

		}

		// Also returned after a failure, so the chain continues and the message goes out without
		// the ticket header.
		return true;
    }


	protected void addCCAuthnSoapHeader(SOAPMessage soapMessage, String sessionTicket) throws SOAPException {
		SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();

		SOAPHeader soapHeaders = soapEnvelope.getHeader();
		// An envelope may have no header yet, so one is added before the ticket element is
		// attached to it.
		if(soapHeaders == null) {
			soapHeaders = soapEnvelope.addHeader();
		}
		// create a new header element to hold the ticket
		Name ccAuthnSoapHeaderQName = soapEnvelope.createName(SESSION_CONTEXT_NODE_NAME, "ccsec", CAPE_SECURITY_SCHEMA);
		SOAPHeaderElement ccAuthnSoapHeader = soapHeaders.addHeaderElement(ccAuthnSoapHeaderQName);
		ccAuthnSoapHeader.addNamespaceDeclaration("ccsec",CAPE_SECURITY_SCHEMA);

		// create a new field in the header to hold the ticket
		soapEnvelope.createName(SESSION_TICKET_NODE_NAME, null, null);
		// The ticket child is added by local name only, so it carries no ccsec prefix of its own.
		SOAPElement ccAuthnHeaderField = ccAuthnSoapHeader.addChildElement(SESSION_TICKET_NODE_NAME);
		ccAuthnHeaderField.addTextNode(sessionTicket);
	}

	private static CCAuthenticate getAuthenticate(String endpoint) throws Exception {

		// Derive the endpoint for the cc-authenticate dynamically

		String endpointCommonSubstring = "/ccx/";
		// Keeps everything up to and including the first /ccx/ and appends cc-authenticate; for
		// example .../ccx/orders becomes .../ccx/cc-authenticate. Without /ccx/, indexOf gives -1
		// and only the first four characters are kept before the suffix.
		String authenticateEndpoint = endpoint.substring(0, endpoint.indexOf(endpointCommonSubstring) + endpointCommonSubstring.length()) + "cc-authenticate";

		CCAuthenticate auth = (CCAuthenticate) ConcreteProxyFactory.createProxy(
				CCAuthenticate.class,
				"cc-authenticate",
				new URL( authenticateEndpoint + "?wsdl"),
				null, authenticateEndpoint);

		// register the AuthenticateException custom type
		Service service = (Service)((Stub)auth)._getProperty("com.jalmedex.rpc.service");
		// Maps the AuthenticationError type to CCAuthenticateException in the rpc type mapping,
		// with no serializer or deserializer factory supplied.
		TypeMappingRegistry reg = service.getTypeMappingRegistry();
		TypeMapping mapping = reg.getTypeMapping("rpc");
		mapping.register(CCAuthenticateException.class,new QName("http://www.jalmedex.com/capeconnect/40/cc-authenticate.xsd", "AuthenticationError"),null,null);

        return auth;
	}

	public boolean handleResponse(MessageContext messagecontext) {
        return true;
    }

	public boolean handleFault(MessageContext messagecontext) {
        return true;
    }

	/**
	 * Must run before handleRequest; the values are taken straight from the handler config map and
	 * cast to String.
	 */
	public void init(HandlerInfo info) {
		username = (String)info.getHandlerConfig().get("username");
		password = (String)info.getHandlerConfig().get("password");
    }

	public void destroy() {
    }

	/**
	 * Declares no header names for this handler.
	 */
	public QName[] getHeaders() {
		return new QName[0];
    }
}
