package com.jalmedex.orcas.rpc.soap.runtime;

import com.jalmedex.security.UserManager;

import java.io.Serializable;

import org.appserver.rpc.context.RpcContext;
import org.appserver.rpc.context.RpcContextHelper;

/**
 * Enterprise bean context propagation helper.
 */
public class HttpPropagationHelper implements RpcContextHelper, Serializable {

    private HttpContextPropagation cp = new HttpContextPropagation();

    /**
     * Creates a populated propagation context.
     */
    public HttpPropagationHelper() {
        // The caller captured here is overwritten on every getPropagationContext() call.
        cp.setCaller(UserManager.getCallerIdentity());
    }

    /**
     * Populates the supplied propagation context.
     *
     * @param _cp a propagation context. It will be tested for being
     * an instance of {@link com.jalmedex.orcas.rpc.soap.runtime.HttpContextPropagation}.
     * @throws RuntimeException if the type of the context argument is invalid.
     */
    public void populateContext(RpcContext _cp) {
        // Any other type throws RuntimeException. A null argument fails with NullPointerException
        // while building that message.
        if (_cp instanceof HttpContextPropagation) {
            HttpContextPropagation cp = (HttpContextPropagation)_cp;
            cp.setCaller(UserManager.getCallerIdentity());
            cp.setupTxPropagation();
            // Copies the bean id held by this helper. When _cp is this helper's own context, this
            // leaves it unchanged.
            cp.setBeanID(this.cp.getBeanID());
        }
        else
            throw new RuntimeException("Unexpected ContextPropagation object: "+_cp.getClass().getName());
    }

    /**
     * Returns the stored context object.
     */
    public RpcContext getPropagationContext() {
        // Refreshes the caller from UserManager before handing out the same shared context object.
        populateContext(cp);
        return cp;
    }
}
