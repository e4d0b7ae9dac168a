/*
 * Stand-in for org.appserver.rpc.context.RpcContextHelper of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's orcas code run: called members only.
 */
package org.appserver.rpc.context;

/** Fills and hands out the context data of a middleware's remote calls. */
public interface RpcContextHelper {

    /** Fills the given context with this side's data. */
    void populateContext(RpcContext context);

    /** @return the context to send with the next call */
    RpcContext getPropagationContext();
}
