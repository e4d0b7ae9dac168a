package com.jalmedex.capeconnect.api.call;

import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.invocation.InvocationRequest;

import java.security.Principal;
import java.util.Iterator;

/**
 * Represents a single Web Service call.  A call has an input, an
 * output, or both.
 */
public interface WSCallRequest extends InvocationRequest
{
    /**
     * Call type values for setCallType and getCallType.
     */
    String CALL_TYPE_EJB = "EJB";    
    String CALL_TYPE_CORBA = "CORBA";

    /**
     * Name of the invoked interface, as distinct from getTargetName, which names the method or
     * HTTP target.
     */
    String getInterfaceName();

    /**
     * Sets the application name of this call
     *
     * @param appName the application name
     */
    void setApplicationName(String appName);  

    /**
     * Gets the application name of this call
     *
     * @return the application name
     */
    String getApplicationName();


    /**
     * Gets the name associated with this call, which is
     * either the name of the method or the name of the
     * HTTP target
     * @return the call name (or httpTarget)
     */
    String getTargetName();
    
    /**
     * Sets the encoding of this call
     *
     * @param encoding the encoding (SOAP, XMLSoap or XML)
     */
    void setEncoding(String encoding);

    /**
     * Gets the encoding of this call
     *
     * @return the encoding of the call
     */
    String getEncoding();
    
    /**
     * sets the URI for the target of this call
     *
     * @param uri the URI of the call
     */
    void setURI(WSURI uri);

    /**
     * Gets the URI of the target of this call
     *
     * @return the target URI
     */
    WSURI getURI();

    /**
     * Sets the call type of this call
     *
     * @param calltype the call type
     */
    void setCallType(String calltype);

    /**
     * Gets the call type of this call
     *
     * @return the call type
     */
    String getCallType();

    
    /**
     * Sets the caller
     *
     * @param callerPrincipal the caller
     */
    void setCallerPrincipal(Principal callerPrincipal);
    
    /**
     * Gets the principal of the caller
     *
     * @return the caller principal
     */
    Principal getCallerPrincipal();
    
    /**
     * Sets the SessionID of the client
     *
     * @param sessionID
     */
    void setSessionID(String sessionID);
    
    /**
     * Gets the SessionID of the client
     *
     * @return the sessionID
     */
    String getSessionID();

    /**
     * Gets the specified parameter from inside
     * this request.
     *
     * @param index the parameter index
     * @return the parameter
     */
    CCValue getParameter(int index);

    /**
     * Adds a header
     *
     * @param ccvHeader the header
     */
    public void addHeader(CCValue ccvHeader);
    
    /**
     * Adds a header under an explicit key, which getHeader(String) can then use to look it up.
     */
    public void addHeader(String key, CCValue ccHeader);
    
    /**
     * Returns the headers added to this request as an array.
     */
    public CCValue[] getHeaders();
    
    public Iterator headerIterator();
    
	/**
	 * Looks up a single header by the key it was added under.
	 */
	public CCValue getHeader(String headerKey);
    
    public void clean();
    
    /**
     *  Gets a string representation of this request.
     */
    public String toString();
    
}
