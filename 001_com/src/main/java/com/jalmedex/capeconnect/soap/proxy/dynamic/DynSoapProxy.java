package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.api.IDisposable;

import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The DynSoapProxy interface that all soap proxies need to use.
 */
public interface DynSoapProxy extends IDisposable
{
    /**
     * Get the name of the application this proxy supports.
     * @return  String
     */
    public String getAppName();

    /**
     * Set the endpoint location.
     * @param location
     */
    public void setEndpoint(String location);

    /**
     * Set the client's username and password.
     * @param username  the username.
     * @param password  the password
     */
    public void setCallerCredentials(String username, char[] password);

    /**
     * Set the authenticator that should be used.
     * @param authenticator  the authenticator
     */
    public void setAuthenticator(Authenticator authenticator);

    /**
     * Retrieve the Authenticator
     * @return Authenticator current authenticator if set, the default one if not set.
     */
    public Authenticator getAuthenticator();

    /**
     * add a handler.
     *
     * @param handler
     */
    public void addSoapInterceptor(Handler handler);

    /**
     * Retrieves a current list of handler in place on this Proxy.
     *
     * @return    Handler[] the list of handlers.
     */
    public Handler[] getSoapInterceptorList();

    /**
     * Accessor for the transport field.
     *
     * @exception TransportException  if the transport cannot be obtained.
     */
    public ClientTransport getTransport() throws TransportException;

    /**
     * Set the specific transport to use.
     *
     * @param transport
     */
    public void setTransport(ClientTransport transport);

    /**
     * Accessor to the application context.
     *
     * @return    ApplicationContext
     */
    public ApplicationContext getApplicationContext();

    /**
     * @return the SOAP Message Context for the Request
     */
    public SOAPMessageContext getRequestSOAPContext();

    /**
     * @return the SOAP Message Context for the Response
     */
    public SOAPMessageContext getResponseSOAPContext();

    /**
     * The dynamic proxy supports invoking the service operation directly with
     * a <code>Element[]</code>.  This can be done as follows:
     * <code><pre>
     *      Element operation = null; // body element; ex: <ns0:op xmlns:ns0="uri"><param/></ns0:op>
     *      OutputStream out = null;  // output stream
     *
     *      // use a document build to create a document w/ owning body element
     *      DocumentBuilderFactory doc = DocumentBuilderFactory.newInstace();
     *      DocumentBuilder builder = doc.newDocumentBuilder();
     *      Document document = builder.newDocument();
     *      Node node = document.importNode(operation);
     *
     *      document.appendChid(node);
     *
     *      // perform actual invocation
     *      Element[] responses = (Element[])proxy.elementInvoke(null, new Element[]{operation}, new HashMap());
     *
     *      // also finally, output the response to an output stream
     *      JAXPHelper.getInstance().output(responses[0], out);
     * </pre></code>
     *
     * It should be noted, the response body elements will be contained in the name of their typed parameter
     * names.  So if the return element of this call is: <ns0:operationReturn xmlns:ns0="uri"/>, then the
     * actual body element will be <ns0:op xmlns:ns0="uri"><operationReturn/><holders?>...</holders?></ns0:op>
     *
     * @param operationName can be null
     * @param elements      may not be null, but may be empty
     * @param callProperties  do not pass through transport call properties
     * @return              soap body children.
     * @throws RemoteException
     */
    public Element[] elementInvoke(QName operationName, Element[] elements, Map callProperties)
            throws RemoteException;

    /**
     * Get the soap request document for this current proxy invocation.
     *
     * @return  the soap request document.
     * @throws IllegalStateException  if the request envelope cannot be obtained
     */
    public Document getRequestDocument();
}
