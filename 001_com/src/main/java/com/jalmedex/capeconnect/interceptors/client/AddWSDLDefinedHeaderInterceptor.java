package com.jalmedex.capeconnect.interceptors.client;

import com.jalmedex.capeconnect.interceptors.AbstractSoapInterceptor;
import com.jalmedex.capeconnect.soap.SoapHeaderUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;

/**
 * This interceptor adds a SOAPHeaderElement to the SOAPMessage
 * prior to sending it to the service endpoint.
 *
 */
public class AddWSDLDefinedHeaderInterceptor extends AbstractSoapInterceptor {

	private static final Logger logger = LogControl.getLogger( AddWSDLDefinedHeaderInterceptor.class);
	private static final I18NHelper resources = I18NHelper.getInstance( AddWSDLDefinedHeaderInterceptor.class);

	private QName headerName;
	private Object headerValue;

	/**
	 * Interceptor constructor.
	 *
	 * @param headerName The qname of the SOAPHeaderElement
	 * @param headerValue The value of the SOAPHeaderElement
	 */
	public AddWSDLDefinedHeaderInterceptor( QName headerName, Object headerValue) {
		this.headerName = headerName;
		this.headerValue = headerValue;
	}

	/**
	 * @return the header value.
	 */
	public synchronized Object getHeaderValue() {
		return headerValue;
	}

	/**
	 * @param headerValue the header value.
	 */
	public synchronized void setHeaderValue(Object headerValue) {
		this.headerValue = headerValue;
	}

	/**
	 * Synchronized with setHeaderValue, so the value cannot change between the null check and the
	 * call that adds it.
	 */
	public synchronized boolean handleRequest( MessageContext callRequest) {
		if( logger.isDebugEnabled()) logger.debug( "in " + getClass().getName() + " interceptor handleRequest()");

		// no header name or value: nothing to add, so the chain goes on without the header
		if( headerName == null || headerValue == null ) {
			return true;
		}

		try {
			// The cast needs a SOAPMessageContext; any other context type throws a
			// ClassCastException, which is not caught here.
			SoapHeaderUtils.addHeader( (SOAPMessageContext)callRequest, headerName, headerValue );
		}
		catch( SOAPException e) {
			logger.error( resources.msg( "AddWSDLDefinedHeaderInterceptor.error.adding.header", headerName, headerValue ), e);
			return false;
		}

		return true;
	}
}
