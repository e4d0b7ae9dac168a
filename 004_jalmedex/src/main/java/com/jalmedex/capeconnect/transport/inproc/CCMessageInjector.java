package com.jalmedex.capeconnect.transport.inproc;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.impl.CallContextImpl;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.transport.AbstractEndpoint;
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

/**
 * An &quot;in-process&quot; transport. The <code>CCMessageInjector</code> injects
 * the specified CCMessage into the TransportHandler.
 *
 */
public class CCMessageInjector extends AbstractListener implements ClientTransport
{
    /**
     * This map is static and shared by every injector, keyed by server name. It is a plain HashMap
     * with no locking.
     */
    private static Map instancesmap = new HashMap(3);
    private String baseEndpointStr;

    /**
     * Returns the injector registered under the endpoint's server name,
     * falling back to the one registered under the empty name.
     */
    public static ClientTransport getInstanceFor(InProcEndpoint aInProcEndpoint)
    {
        // Falls back to the entry under "" that init adds for the first injector; the result is
        // null if no injector has been initialised.
        Object _result = instancesmap.get(aInProcEndpoint.getServerName());
        if (_result == null)
            _result = instancesmap.get("");
        return (ClientTransport)_result;
    }

    /**
     * The name for this instance is the server's name from the configuration.
     * The first instance to be init'ed is also registered under an empty name,
     * so that servers with '' as name resolve to it.
     */
	public void init(String aName, TransportHandler theHandler,
                     Map props, ClassLoader aClassLoader) throws TransportException
	{
        super.init(aName, theHandler, props, aClassLoader);
        // Only the first injector, registered while the map is empty, gets the "" key; later ones
        // never replace it. A second init with the same name replaces that name's entry.
        if (instancesmap.isEmpty())
        {
            instancesmap.put("", this);
        }
        instancesmap.put(aName, this);
        baseEndpointStr = InProcEndpoint.createBaseEndpoint(aName);
    }

    /**
     * @see com.jalmedex.capeconnect.transport.ClientTransport#getEndpoint(java.lang.String)
     */
    public String getEndpoint(String appName)
    {
        return InProcEndpoint.createAppEndpoint(baseEndpointStr, appName);
    }

    /**
     * @see com.jalmedex.capeconnect.transport.ClientTransport#setConfigData(java.util.Map)
     */
    public void setConfigData(Map configdata) {}

    /**
     * @see com.jalmedex.capeconnect.transport.ClientTransport#getConfigData()
     */
    public Map getConfigData()
    {
        return null;
    }

	/**
	 * @see com.jalmedex.capeconnect.transport.ClientTransport#sendAndReceive(Endpoint, CCMessage)
	 */
	public CCMessage sendAndReceive(Endpoint targetEndpoint, CCMessage message) throws TransportException
	{
        // _ctx is what setCurrentContext returns, and finally reinstalls it, so the thread's
        // context is put back even when handle throws. The new context's reset does nothing.
        CallContext _ctx = CallContextFactory.setCurrentContext(new CallContextImpl() {

            public void reset() {}
        });
        try {
            // The session ID read here is copied onto the thread's current context in
            // requestToMessage.
            String _sessionID = _ctx.getSessionID();

            CCMessageInjectorReaderWriter _itrw = new CCMessageInjectorReaderWriter((AbstractEndpoint)targetEndpoint, message, _sessionID);
            handler.handle(_itrw);
            // This is null if the handler called neither messageToResponse nor errorToResponse.
            return _itrw.getResponse();
        } finally {
            CallContextFactory.setCurrentContext(_ctx);
        }
	}
	
	/**
	 * @see com.jalmedex.capeconnect.transport.ClientTransport#send(Endpoint, CCMessage)
	 */
	public void send(Endpoint targetEndpoint, CCMessage message) throws TransportException
	{
		Object _result = sendAndReceive(targetEndpoint, message);
		// send expects the call to produce no response; any non-null response fails this
		// post-condition.
		Assert.PostCondition(_result == null, "result SHOULD be null");
	}

	/**
	 * @see com.jalmedex.capeconnect.transport.ClientTransport#dispose()
	 */
    public void dispose() {}

	/**
	 * One instance is made per sendAndReceive call, and it holds that call's response.
	 */
	static class CCMessageInjectorReaderWriter implements TransportReaderWriter
	{
		private final AbstractEndpoint targetEndpoint;
		CCMessage request;
        private String sessionID;
        CCMessage response;

		/**
		 * Constructor for CCMessageInjectorReaderWriter.
		 */
		public CCMessageInjectorReaderWriter(AbstractEndpoint aTargetEndpoint, CCMessage aRequest, String aSessionID)
		{
            targetEndpoint = aTargetEndpoint;
            request = aRequest;
            sessionID = aSessionID;
        }

		/**
		 * This method is passed the request message
			* @see com.jalmedex.capeconnect.transport.TransportReaderWriter#requestToMessage(CCMessage)
		 */
		public void requestToMessage(CCMessage aMessage)
				throws TransportException
		{
			try
			{
                String _appName = request.getAppName();
                aMessage.setAppName(_appName);
                aMessage.setHeaders(request.getHeaders());
                aMessage.setRootPartText(request.getRootPartText());
                // Attachments are copied in index order.
                for (int i=0; i<request.getAttachmentCount(); i++)
                {
                    aMessage.addAttachment(request.getAttachment(i));
                }
                // The callcontext is created by the sendAndReceive method, and
                // is always the one from this thread the reader/writer is created in.
				CallContext _ctx = CallContextFactory.getCurrentContext();
                _ctx.setSessionID(sessionID);
                // This uses the same key TextInjector uses for its request URI; here it is always
                // the wildcard.
                _ctx.setProperty("_r_u_", RequestUri.WILDCARD);
			}
			catch (IOException e)
			{
				throw new TransportException("unexpected exception", e);
			}
		}

		/**
		 * @see com.jalmedex.capeconnect.transport.TransportReaderWriter#messageToResponse(CCMessage)
		 */
		public void messageToResponse(CCMessage aMessage)
				throws TransportException
		{
			response = aMessage;
		}

		
		/**
		 * @see com.jalmedex.capeconnect.transport.TransportReaderWriter#errorToResponse(TransportException, CCMessage, CCMessage)
		 */
		public void errorToResponse(TransportException aTransportException, CCMessage aResponse, CCMessage aRequest)
		{
			// On error, the response is built from the original request, not from aResponse, with
			// the stack trace as its body. The caller gets it as an ordinary response, not as an
			// exception.
			response = request.createResponseMessage();
			response.setRootPartText(ExceptionUtils.stackTraceToString(aTransportException));
		}

		/**
		 * Returns the response.
		 * @return CCMessage
		 */
		public CCMessage getResponse()
		{
			return response;
		}

	}
    
}
