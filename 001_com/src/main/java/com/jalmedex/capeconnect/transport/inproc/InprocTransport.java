/*
 * Hands messages to a handler inside the same process, with no network between them. Each init
 * registers the transport under its name in a static map shared by all instances. The first
 * transport to register is also stored under the empty name, so getInstanceFor can fall back to
 * it. sendAndReceive installs a new call context and wraps the request in an
 * InprocTransportReaderWriter. The handler then reads the request from that wrapper and writes its
 * response into it, and the returned context is made current again afterwards.
 */
package com.jalmedex.capeconnect.transport.inproc;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.impl.CallContextImpl;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InprocTransport extends AbstractListener implements ClientTransport
{
	/**
	 * Keyed by transport name; the "" key holds the first transport initialized while the map was
	 * empty.
	 */
	private static Map instancesmap  = new HashMap(3);
	private String baseEndpointStr;

	public static ClientTransport getInstanceFor(InProcEndpoint aInProcEndpoint)
	{
        Object _result = instancesmap.get(aInProcEndpoint.getServerName());
        if (_result == null) {
            _result = instancesmap.get("");
        }
        return (ClientTransport) _result;
	}

	public void init(String aName, TransportHandler theHandler, Map props, ClassLoader aClassLoader) throws TransportException {
		super.init(aName, theHandler, props, aClassLoader);

        // This runs only while the map is empty, so later transports never replace the wildcard; a
        // transport named "" would overwrite it at the next put.
        if (instancesmap.isEmpty()) {
            // Install a 'wildcard' entry that resolves to the first transport.
            instancesmap.put ("", this);
        }
		instancesmap.put(aName, this);
        baseEndpointStr = InProcEndpoint.createBaseEndpoint (aName);
	}

    public String getEndpoint(String appName)
    {
        return InProcEndpoint.createAppEndpoint (baseEndpointStr, appName);
    }

	public void setConfigData(Map configdata)
	{
	}

	public Map getConfigData() {
		return null;
	}

	public CCMessage sendAndReceive(Endpoint targetEndpoint, CCMessage message) throws TransportException {
		// The context returned by setCurrentContext is the one whose session ID is forwarded,
		// which is attached to the response and which the finally block makes current again.
		CallContext _ctx = CallContextFactory.setCurrentContext(new CallContextImpl() { public void reset() {} } );
		try
		{
			String _sessionID = _ctx.getSessionID();
			InprocTransportReaderWriter _itrw = new InprocTransportReaderWriter(targetEndpoint, message, _sessionID);
			// The call is synchronous, and the handler can only deliver its reply through
			// messageToResponse or errorToResponse on the wrapper.
			handler.handle(_itrw);
			CCMessage response = _itrw.getResponse();
            // The response stays null if the handler wrote neither a message nor an error.
            if (response != null) {
                response.setCallContext(_ctx);
            }
            return response;                
		}
		finally
		{
			CallContextFactory.setCurrentContext(_ctx);
		}
	}

    public void send(Endpoint targetEndpoint, CCMessage message) throws TransportException
    {
        Object _result = sendAndReceive(targetEndpoint, message);
        // A one-way send expects the handler to produce no response, and the assertion enforces
        // this.
        Assert.PostCondition(_result == null, "result SHOULD be null");
    }

    public void dispose()
	{
	}

	static class InprocTransportReaderWriter implements TransportReaderWriter
	{
		private final Endpoint targetEndpoint;
		  CCMessage request;
        private String sessionID;
        CCMessage response;
        private String appName;

		public InprocTransportReaderWriter(Endpoint aTargetEndpoint, CCMessage aRequest, String aSessionID) {
			targetEndpoint = aTargetEndpoint;
			request = aRequest;
            sessionID = aSessionID;

            // Only inproc endpoints yield a fallback app name; for any other endpoint it stays
            // null.
            if (aTargetEndpoint instanceof InProcEndpoint)
            {
                this.appName = ((InProcEndpoint)aTargetEndpoint).getAppName();
            }
        }

		public void requestToMessage(CCMessage aMessage) throws TransportException
		{
			try
			{
                // An app name already on the request wins, and the one parsed from the endpoint is
                // used only when it is null.
                String _appName = this.request.getAppName();
                if (_appName == null) {
                    _appName = this.appName;
                }
                aMessage.setAppName (_appName);
				aMessage.setHeaders(request.getHeaders());
				aMessage.setRootPartText(request.getRootPartText());
				for (int i=0; i < request.getAttachmentCount(); i++)
				{
					aMessage.addAttachment(request.getAttachment(i));
				}
				// The session ID and request-URI property go onto whatever context is current when
				// the handler calls this method.
				CallContext _ctx = CallContextFactory.getCurrentContext();
				_ctx.setSessionID(sessionID);
				_ctx.setProperty("_r_u_", RequestUri.WILDCARD);
			}
			catch (IOException e)
			{
				throw new TransportException("unexpected exception", e);
			}
		}

		public void messageToResponse(CCMessage aMessage) throws TransportException
		{
            response = aMessage;
		}

		public void errorToResponse(TransportException aTransportException, CCMessage aResponse, CCMessage aRequest)
		{
			// The response is built from the stored request, not from the arguments, and its body
			// is the exception's stack trace as text.
			response = request.createResponseMessage();
			response.setRootPartText(ExceptionUtils.stackTraceToString(aTransportException));
		}

		public CCMessage getResponse()
		{
			return response;
		}
	}
}
