/*
 * Declares the remote EJB interface of a proxy bean that turns an InvocationRequest into an
 * InvocationResponse, either alone or with a Properties set, and names option key strings.
 */
package com.jalmedex.capeconnect.call.ejb.bean;

import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * Remote interface of the proxy bean that invokes a request,
 * optionally with a set of server properties.
 */
public interface CallProxy extends EJBObject {
    /**
     * Option keys are plain strings, and each value is the constant's name after OPTION_ written
     * in camel case.
     */
    public static final String OPTION_USE_COMP_ENV_PREFIX_EXTERNAL =
        "UseCompEnvPrefixExternal";
    public static final String OPTION_USE_COMP_ENV_PREFIX_INTERNAL =
        "UseCompEnvPrefixInternal";
    public static final String OPTION_PROXY_BEAN_JNDI_NAME =
        "ProxyBeanJndiName";
    public static final String OPTION_USE_NARROW =
        "UseNarrow";
    public static final String OPTION_LOG_CREATE_ERROR_DETAILS =
        "LogCreateErrorDetails";

    public InvocationResponse invoke(InvocationRequest request)
        throws RemoteException;

    public InvocationResponse invoke(InvocationRequest request,
            Properties localServerProperties)
        throws RemoteException;
}
