package com.jalmedex.capeconnect.wscall;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;

import java.io.Serializable;

/**
 * A single call, either request or response, as isRequest tells. It extends Serializable, so every
 * field an implementation holds, parameters, CallContext and MethodInfo included, must be
 * serializable or transient, or writing the object fails with NotSerializableException. The
 * application name is the cache lookup key and must be set. MethodInfo may be null when no schema
 * information exists, so callers must check it before use.
 */
public interface WSCall extends Serializable {
    /**
     * Returns <code>true</code> if the WSCall is a request;
     * otherwise, returns <code>false</code> if the WSCall is a response.
     *
     * @return <code>true</code> if the WSCall is a request;
     * otherwise, returns <code>false</code> if the WSCall is a response.
     */
    boolean isRequest() ;

    /**
     *
     * Returns he Application name of the WSCall - this name corresponds
     * to the same on in the TransportChannel provider cache
     * @return the Application name of the WSCall
     */
    String getApplicationName() ;

    /**
     * Sets the Application name for the WSCall. This is a must & is a
     * key to cache lookup
     * @param applicationName
     */

    void setApplicationName(String applicationName) ;

    /**
     * <p>Returns the <code>CallContext</code> associated with this WSCall.
     * The <code>CallContext</code> contains details about
     * the client and the request associated with this WSCall.
     *
     * @return CallContext associated with this WSCall
     */
    CallContext getCallContext() ;

    /**
     * <p>Associates a <code>CallContext</code> with this WSCall.
     * The <code>CallContext</code> contains details about
     * the client and the request associated with this WSCall.
     *
     * @param context A CallContext
     */
    void setCallContext(CallContext context) ;

    /**
     * <p>Returns a String Object containing the InterfaceName ( derived from the Integration documents ) as
     * specified in the configuration cache this helps the possible client to use
     * approriate defecities as defined in the configuration for the particular interface.
     *
     * @return String object containing the InterfaceName
     */
    String getInterfaceName() ;

    /**
     * Sets the InterfaceName ( derived from the Integration documents ) - Must match one of the entries
       in the cache. A and input validation is performed such that only one mapping or path
       exist for a given invocation
     * @param interfaceName - InterfaceName
     */
    void setInterfaceName(String interfaceName) ;

    /**
     * Sets the parameter at the specified index with the specified value.
     * Only for Request type <code>WSCall</code> Objects.
     *
     * @param index the index
     * @param inputValue the new value for parameter at specified index
     * @return the old value for parameter at specified index
     * @throws WSCallException if an error occurs
     */
    Object setParameter(int index, Object inputValue)
    throws WSCallException ;

    /**
     * Returns the parameter at the specified index.
     * For Request type <code>WSCall</code> Objects, this is the server
     * returned parameter.
     *
     * @param index the index
     * @throws WSCallException if an error occurs
     */
    Object getParameter(int index)
    throws WSCallException ;

    /**
     * Adds the parameter at the end of parameters.
     * This is only appropriate for Request type <code>WSCall</code> Objects.
     *
     * @param inputValue
     * @throws WSCallException if an error occurs
     */
    void addParameter(Object inputValue)
    throws WSCallException ;

    /**
     * Removes the parameter at the specified index.
     *
     * @param index the index
     * @throws WSCallException if an error occurs
     */
    Object removeParameter(final int index)
    throws WSCallException ;

    /**
     * Returns the parameter length
     *
     * @return parameter length
     */
    int getParameterCount() ;

    /**
     * <p> Returns a MethodSignature Object containing details
     * about the invocation method associated with this WSCall. MethodSignature
     * contains the argument Parameter descriptors, return type and details of
     * the exception that can be thown by this method. <code>MethodSignature</code> can be accessed via an <code>MethodInfo</code> Object.
     * <code>MethodInfo</code> is part of Java Reflection Object model.
     *
     * <code>MethodSignature</code> object is optional and hence will be null if
     * not set. This can occur in a situation where the WSCall was constructed for
     * an invocation without schema information or a schema conformance.
     *
     * @return MethodInfo associated with this WSCall.
     */
    MethodInfo getMethodInfo() ;

    /**
     * <p>
     * Associates a <code>MethodInfo</code> object with this <code>WSCall</code>.
     * The <code>MethodInfo</code> object contains details about the
     * invocation method associated with this WSCall.
     *
     * @param methodInfo MethodInfo associated with this WSCall.
     */
    void setMethodInfo(MethodInfo methodInfo) ;  
    
}
