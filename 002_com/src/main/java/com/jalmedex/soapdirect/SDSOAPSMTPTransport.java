package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.api.message.transport.ICCConnection;
import com.jalmedex.capeconnect.message.transport.smtp.SMTPClientTransport;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URL;

/**
 ** A SOAP transport using SMTP.
 ** <p>
 ** See 
 ** <a href="SDRequest.html#invoke"><code>SDRequest.invoke</code></a>
 ** in {@link SDRequest} for information about invoking a remote service.
 ** <p>
 */
public class SDSOAPSMTPTransport implements SDTransportMechanism
{
	private static final String MODULE = "soapdirect.transport";
	private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
	private static final Logger logger = LogControl.getLogger(MODULE);
	private static final String PROTOCOL = "smtp";
	private static final String CONTENT_TYPE = "soap";
	
	
	/*
	 * CCTransport
	 */
	private CCTransport transport;
	
	/*
	 * SMTP hostname.
	 */
	private String smtpHostname;
	
	/*
	 * SMTP port.  25 is the assumed default if this is not used.
	 */
	private int port;
	
	/*
	 * From address
	 */
	private String emailFrom;
	
	
	
	/**
	 ** Creates a new <code>SDSOAPSMTPTransport</code> instance.
	 **
	 */
	public SDSOAPSMTPTransport(String anSMTPHostname, String anEmailFrom)
	{
		// Port 25 is used when no port is given.
		this(anSMTPHostname, 25, anEmailFrom);
	}

	
	public SDSOAPSMTPTransport(String anSMTPHostname, int aPort, String anEmailFrom)
	{
		this.transport = new SMTPClientTransport();
		this.smtpHostname = anSMTPHostname;
		this.port = aPort;
		this.emailFrom = anEmailFrom;
	}

	/**
	 ** Sends a message on the transport and receives a reply.
	 ** Not implemented.
	 */
	public String send(String targetAddress, SDUri targetURI, String message)
		throws SDTransportFailureException
	{
		throw new UnsupportedOperationException(
			"send not supported in " + this.getClass().getName());

	}
	
	
	/**
	 ** Sends a message on the transport and receives a reply.
	 ** Not implemented.
	 */
	public SDMessage send(String targetAddress, SDUri targetURI, SDMessage message)
		throws SDTransportFailureException
	{	
		throw new UnsupportedOperationException(
			"send not supported in " + this.getClass().getName());
	}


 	public void asynchSend(String targetAddress, SDUri targetURI, SDMessage message)
 		throws SDTransportFailureException
 	{
 		// Read once per call. A level above 2 traces the message; a level above 0 logs failures.
 		int debugLevel = DEBUG.getDebugLevel();
 		
 		if (debugLevel > 2) {
 			logger.debug("\nREQUEST MESSAGE -->\n" + message + "\n");
 		}
 		
 		ICCConnection _ccconnection = null;
 		try {
			CCMessage _requestMsg = message.getCCMessage();
			_requestMsg.setTargetURI(new CCUriImpl(targetURI.getSoapAction(),
				targetURI.getNamespaceUri(), targetURI.getMethodName()));
				
			// A new connection is opened for each message and disposed in finally whether or not
			// the send succeeds.
			_ccconnection = SMTPClientTransport.newConnection(
				this.smtpHostname,
				this.port,
				"",
				"",
				this.emailFrom);
			
			// The connection is opened before the address is parsed. A target address that
			// java.net.URL cannot parse is wrapped as SDTransportFailureException, and the open
			// connection is still disposed.
			URL _mailtoUrl = new URL(targetAddress);
			// send over the URL
			transport.asynchSend(_ccconnection, _mailtoUrl, _requestMsg);
 			
 		} catch (Exception exc) {
 			
 			if (debugLevel > 0) {
 				logger.error("asynch-sending SOAP message", exc);
 			}
 			throw new SDTransportFailureException(exc);
 		} finally {
 			
 			// Null when newConnection itself threw, so there is nothing to dispose.
 			if (_ccconnection != null) {
 				_ccconnection.dispose();
 			}
 		}
 	}


 	/**
	 ** Retrieves the protocol used by this transport mechanism
	 ** (e.g., "smtp").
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
	 ** Disposes this transport mechanism.
	 */
	public void dispose()
	{
	}
}
