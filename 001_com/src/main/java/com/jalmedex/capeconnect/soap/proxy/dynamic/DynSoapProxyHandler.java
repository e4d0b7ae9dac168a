package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.soap.proxy.WSProxy;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* The mapping from the DynSoapProxy interface to the WSProxy class
*/
class DynSoapProxyHandler implements DynSoapProxy
{
    private static final Logger logger = LogControl.getLogger(DynSoapProxyHandler.class);
    private static final I18NHelper resources = I18NHelper.getInstance(DynSoapProxyHandler.class);

    private WSProxy wsProxy;

	public DynSoapProxyHandler(WSProxy proxy)
	{
		// Every method delegates to this proxy, so a null proxy fails on the first call.
		wsProxy = proxy;
	}
	
    /**
     * Not part of DynSoapProxy. It forwards all five arguments to WSProxy unchanged.
     */
    public Object invokeRequest(
        QName operationQName,
        Map inParamNamesArgs,
        Map outParamNamesArgs,
        Class resultType,
        Map callProperties)
            throws RemoteException
    {
		return wsProxy.invokeRequest(
			operationQName,
			inParamNamesArgs,
			outParamNamesArgs,
			resultType,
			callProperties);
    }
	
    public Object invokeRequest(
        QName operationQName,
        Map inParamNamesArgs,
        Map outParamNamesArgs,
        Class resultType)
            throws RemoteException
	{
		// The four-argument form sends no call properties. It passes the shared immutable empty
		// map.
		return invokeRequest(
			operationQName,
			inParamNamesArgs,
			outParamNamesArgs,
			resultType,
			Collections.EMPTY_MAP);
	}
	
    /**
     * Get the name of the application this proxy supports.
     * @return  String
     */
    public String getAppName()
    {
        if (logger.isDebugEnabled()) logger.debug("getAppName");
        return wsProxy.getAppName();
    }

    /**
     * Set the endpoint location.
     * @param location
     */
    public void setEndpoint(String location)
    {
        if (logger.isDebugEnabled()) logger.debug("setEndpoint");
        wsProxy.setEndpoint(location);
    }

    /**
     * Set the client's username and password.
     * @param username  the username.
     * @param password  the password
     */
    public void setCallerCredentials(String username, char[] password)
    {
        if (logger.isDebugEnabled()) logger.debug("setCallerCredentials");
        // Only the method name is logged, never the username or password.
        wsProxy.setCallerCredentials(username, password);
    }

    /**
     * Set the authenticator that should be used.
     * @param authenticator  the authenticator
     */
    public void setAuthenticator(Authenticator authenticator)
    {
        if (logger.isDebugEnabled()) logger.debug("setAuthenticator");
        wsProxy.setAuthenticator(authenticator);
    }

    /**
     * Retrieve the Authenticator
     * @return Authenticator current authenticator if set, the default one if not set.
     */
    public Authenticator getAuthenticator()
    {
        if (logger.isDebugEnabled()) logger.debug("getAuthenticator");
        return wsProxy.getAuthenticator();
    }

    /**
     * add a handler.
     *
     * @param soapInterceptor
     */
    public void addSoapInterceptor(Handler soapInterceptor)
    {
        if (logger.isDebugEnabled()) logger.debug("addSoapInterceptor");
        wsProxy.addSoapInterceptor(soapInterceptor);
    }

    /**
     * Retrieves a current list of handler in place on this Proxy.
     *
     * @return    Handler[] the list of handlers.
     */
    public Handler[] getSoapInterceptorList()
    {
        if (logger.isDebugEnabled()) logger.debug("getSoapInterceptorList");
        return wsProxy.getSoapInterceptorList();
    }

    /**
     * Accessor for the transport field.
     *
     * @exception TransportException  if the transport cannot be obtained.
     */
    public ClientTransport getTransport() throws TransportException
    {
        if (logger.isDebugEnabled()) logger.debug("getTransport");
        return wsProxy.getTransport();
    }

    /**
     * Set the specific transport to use.
     *
     * @param aTransport
     */
    public void setTransport(ClientTransport aTransport)
    {
        if (logger.isDebugEnabled()) logger.debug("setTransport");
        wsProxy.setTransport(aTransport);
    }

    public void dispose()
    {
        if (logger.isDebugEnabled()) logger.debug("dispose");
        wsProxy.dispose();
    }

    /**
     * Accessor to the application context.
     *
     * @return    ApplicationContext
     */
    public ApplicationContext getApplicationContext()
    {
        if (logger.isDebugEnabled()) logger.debug("getApplicationContext");
        return wsProxy.getApplicationContext();
    }

    /**
     * @return the SOAP Message Context for the Request
     */
    public SOAPMessageContext getRequestSOAPContext()
    {
        // The cast assumes WSProxy keeps a SOAPMessageContext as its request call context. This
        // getter also changes state: the first call without a message attaches a new one built
        // with the default constants. Later calls return that same message.
        SOAPMessageContext result = (SOAPMessageContext) wsProxy.getRequestCallContext();
        if (result.getMessage() == null)
        {
            result.setMessage(new CCSoapMessage(SAAJUtils.DEFAULT_CONSTANTS));
        }

        return result;
    }

    /**
     * @return the SOAP Message Context for the Response
     */
    public SOAPMessageContext getResponseSOAPContext()
    {
        // Unlike the request side, no message is created here, so the returned context may hold a
        // null message.
        return (SOAPMessageContext) wsProxy.getResponseCallContext();
    }

    public Element[] elementInvoke(QName operationName, Element[] args, Map callProps)
        throws RemoteException
    {
        // getting the message context ensures that a request message is there.
        getRequestSOAPContext();
        return wsProxy.invokeRequest(operationName, args, callProps);
    }

    /**
     * Get the soap request document for this current proxy invocation.
     *
     * @return  the soap request document.
     * @throws IllegalStateException  if the request envelope cannot be obtained
     */
    public Document getRequestDocument()
    {
        try
        {
            // getRequestSOAPContext ensures a message exists, so only envelope access can fail
            // here.
            SOAPEnvelope env = getRequestSOAPContext().getMessage().getSOAPPart().getEnvelope();

            // The owner document of the envelope's DOM node is returned, so the caller sees the
            // whole request rather than just the envelope.
            return SAAJUtils.getDOMNode(env).getOwnerDocument();
        }
        catch (SOAPException exp)
        {
            // Turns the checked SOAPException into an unchecked one, as the interface method
            // declares none. The original exception is not attached.
            throw new IllegalStateException(resources.msg("dynproxy.helper.no.request"));
        }
    }
}
