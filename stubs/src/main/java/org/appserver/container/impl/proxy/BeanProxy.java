/*
 * Stand-in for org.appserver.container.impl.proxy.BeanProxy of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's generated EJB client proxies run: called members only.
 */
package org.appserver.container.impl.proxy;

import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import org.appserver.container.context.BeanID;
import org.appserver.rpc.dynamic.DynProxy;

/**
 * Base of the generated client proxies of EJB instances: bean calls travel as invocation
 * requests through the middleware's dynamic proxy.
 */
public abstract class BeanProxy implements EJBObject, Serializable {

    private boolean session;
    private BeanID id;
    private transient HomeProxy home;
    private transient DynProxy proxy;

    protected BeanProxy() {
    }

    protected BeanProxy(boolean session, BeanID id, HomeProxy home, DynProxy proxy) {
        this.session = session;
        this.id = id;
        this.home = home;
        this.proxy = proxy;
    }

    /**
     * Carries out a request for this bean; a failed call throws the failure it stands for.
     */
    protected InvocationResponse $_invoke(DynProxy proxy, InvocationRequest request) throws Throwable {
        request.setContext(id);
        InvocationResponse response = proxy.invoke(request);
        if (response.errorOccurred()) {
            throw proxy.$_extractFailure(response.getThrowable());
        }
        return response;
    }

    public EJBHome getEJBHome() throws RemoteException {
        return home;
    }

    public Object getPrimaryKey() throws RemoteException {
        if (session) {
            throw new RemoteException("a session bean has no primary key");
        }
        return id.getKey();
    }

    public void remove() throws RemoteException, RemoveException {
        InvocationRequest request = proxy.createRequest(id.getHomeName(), "_bean_remove()", 0);
        try {
            $_invoke(proxy, request);
        } catch (RemoteException e) {
            throw e;
        } catch (RemoveException e) {
            throw e;
        } catch (Throwable t) {
            throw new RemoteException("remove failed", t);
        }
    }

    public Handle getHandle() throws RemoteException {
        throw new RemoteException("handles are not supported by " + proxy.getClass().getName());
    }

    public boolean isIdentical(EJBObject other) throws RemoteException {
        return (other instanceof BeanProxy) && id != null && id.equals(((BeanProxy) other).id);
    }
}
