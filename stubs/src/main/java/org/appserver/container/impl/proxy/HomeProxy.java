/*
 * Stand-in for org.appserver.container.impl.proxy.HomeProxy of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's generated EJB client proxies run: called members only.
 */
package org.appserver.container.impl.proxy;

import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import org.appserver.rpc.dynamic.DynProxy;

/**
 * Base of the generated client proxies of EJB homes: home calls travel as invocation requests
 * through the middleware's dynamic proxy.
 */
public abstract class HomeProxy implements EJBHome {

    private final DynProxy proxy;

    protected HomeProxy(DynProxy proxy) {
        this.proxy = proxy;
    }

    /** @return the class of the bean proxies this home makes */
    public abstract Class $_getBeanProxyClass();

    /**
     * Carries out a request; a failed call throws the failure it stands for.
     */
    protected InvocationResponse $_invoke(DynProxy proxy, InvocationRequest request) throws Throwable {
        InvocationResponse response = proxy.invoke(request);
        if (response.errorOccurred()) {
            throw proxy.$_extractFailure(response.getThrowable());
        }
        return response;
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        throw new RemoteException("home handles are not supported by " + proxy.getClass().getName());
    }

    public abstract EJBMetaData getEJBMetaData() throws RemoteException;

    public abstract void remove(Handle handle) throws RemoteException, RemoveException;

    public abstract void remove(Object primaryKey) throws RemoteException, RemoveException;
}
