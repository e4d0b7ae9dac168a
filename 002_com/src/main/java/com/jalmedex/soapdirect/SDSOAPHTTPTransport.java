package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.message.transport.http.HttpTransport;
import com.jalmedex.capeconnect.message.transport.http.SoapHttpTransport;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.net.URL;

/**
 ** A SOAP transport using HTTP.
 ** <p>
 ** @see SDRequest#invoke
 */
public class SDSOAPHTTPTransport implements SDTransportMechanism
{
	private static final String MODULE = "soapdirect.transport";
	private static final Logger logger = LogControl.getLogger(MODULE);
	private static final String PROTOCOL = "http";
	private static final String CONTENT_TYPE = "soap";
	
	/**
	 * One underlying HttpTransport per instance, reused for every send.
	 */
	private HttpTransport transport;
	
	/*
	 * keepAlive for http specific behaviour of keeping a connection open
	 * on the assumption that the client will re-use that connection
	 * i.e. for stateful services
	 */
	private boolean keepAlive;
	
	/**
	 * Not keep-alive, so an instance made this way is accepted as the default transport.
	 */
	public SDSOAPHTTPTransport()
	{
		this(new SoapHttpTransport(), false);
	}
	
	public SDSOAPHTTPTransport(boolean keepAlive)
	{
		this(new SoapHttpTransport(), keepAlive);
	}
	
	protected SDSOAPHTTPTransport(SoapHttpTransport transport)
	{
		this(transport, false);
	}
	
	protected SDSOAPHTTPTransport(SoapHttpTransport transport, boolean keepAlive)
	{
		this.transport = transport;
		this.keepAlive = keepAlive;
	}
	
	public SDMessage send(String targetAddress, SDUri targetURI, SDMessage message)
		throws SDTransportFailureException
	{
		// Read once so that request and response logging agree within a single send.
		boolean isDebugEnabled = logger.isDebugEnabled();
		
		if (isDebugEnabled) {
			logger.debug("\nREQUEST MESSAGE -->\n" + message + "\n");
		}
		
		SDMessage reply = null;
		try {
			URL url = new URL(targetAddress);
		
			CCMessage msg = message.getCCMessage();
			
			msg.setTargetURI(new CCUriImpl(targetURI.getSoapAction(),
				targetURI.getNamespaceUri(), targetURI.getMethodName()));			
			
			CCMessage ccmessage = send(url, msg);
			reply = new SDMessage(ccmessage);
		} catch (Exception exc) {
			if (isDebugEnabled) {
				logger.error("Error sending SOAP message", exc);
			}
			throw new SDTransportFailureException(exc);
		}
						
		if (isDebugEnabled) {
			logger.debug("\nRESPONSE MESSAGE -->\n" + reply + "\n");
		}
		
		return reply;
	}
	
	/**
	 * Returns the reply held for the current thread.
	 */
	CCMessage getLastReply()
	{
		return (CCMessage) this.lastReply.get();
	}
	

	public void asynchSend(
		String targetAddress,
		SDUri targetURI,
		SDMessage message)
	{
		// SDRequest.asynchInvoke with this transport always ends here.
		throw new UnsupportedOperationException(
			"asynchSend NOT supported in " + this.getClass().getName());
	}
		

	/**
	 ** Retrieves the protocol used by this transport mechanism
	 ** (e.g., "http").
	 ** <p>
	 ** @return the protocol
	 */
	public String getProtocol()
	{
		return PROTOCOL;
	}

	/**
	 ** Retrieves the type used by this transport mechanism
	 ** (e.g., "soap").
	 ** <p>
	 ** @return the type
	 */
	public String getType()
	{
		return CONTENT_TYPE;
	}
	

	/**
	 * @return <code>true</code> if this transport will maintain the SOAP-HTTP connection open
	 * for re-use during subsequent requests.
	 * Default for <b>this</b>class is <code>false</code>.
	 * @see SDSOAPHTTPSTransport
	 * @see SDSOAPHTTPTransport#SDSOAPHTTPTransport(boolean)
	 */	
	public boolean isKeepAlive()
	{
		return this.keepAlive;
	}

	/**
	 ** Disposes this transport mechanism.
	 */
	public void dispose()
	{
	}


	private CCMessage send(URL aTargetAddressURL, CCMessage aInputMessage)
		throws IOException, CCException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("\nstatefulSend -->\n" + aInputMessage + "\n");
		}
		// The keep-alive marker goes into the request only when this transport was built with
		// keepAlive true.
		if (this.keepAlive) {
			HttpTransport.KeepAlive.setInRequest(aInputMessage);
		}
		CCMessage _result = this.transport.send(aTargetAddressURL, aInputMessage);
		this.lastReply.set(_result);
		// The connection is kept only if this side asked for keep-alive and the reply carries the
		// marker; otherwise dispose() runs. dispose() is empty in this class, so overrides decide
		// what closing means.
		if ((!HttpTransport.KeepAlive.isInResponse(_result)) || (!this.keepAlive)) {
			this.dispose();
		}
		return _result;
	}
	
	/**
	 * Gives dispose() one more chance when the instance is garbage collected.
	 */
	protected void finalize() throws Throwable
	{
		try {
			this.dispose();
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * Each thread starts with null.
	 */
	private ThreadLocal lastReply =
		new ThreadLocal() {
			public Object initialValue()
			{
				return null;
			}
		};
	
	/**
	 * Gives test code access to the underlying transport.
	 */
	Object testonly_getCCTransport()
	{
		return this.transport;
	}
}
