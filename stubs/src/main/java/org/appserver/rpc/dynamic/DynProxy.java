/*
 * Stand-in for org.appserver.rpc.dynamic.DynProxy of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's orcas code run: called members only.
 */
package org.appserver.rpc.dynamic;

import com.jalmedex.invocation.Invocable;
import com.jalmedex.invocation.InvocationProxy;

import java.util.Hashtable;

import org.appserver.rpc.context.RpcContextHelper;

/**
 * A middleware's client-side proxy of a remote object: it makes requests, carries them out, and
 * makes proxies of further remote objects.
 */
public interface DynProxy extends InvocationProxy, Invocable {

    /** @return a proxy of the given servant reference */
    InvocationProxy createProxy(Object servant);

    /** @return the helper that fills the context of this middleware's calls */
    RpcContextHelper $_createPH();

    /** @return the failure a call's error stands for */
    Throwable $_extractFailure(Throwable err);

    /** @return the JNDI name the proxy was looked up under */
    String $_getName();

    /** @return the JNDI properties of that lookup */
    Hashtable $_getProps();
}
