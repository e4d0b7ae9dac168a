/*
 * Stand-in for org.appserver.rpc.context.RpcContext of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's orcas code run: called members only.
 */
package org.appserver.rpc.context;

/** Context data that travels with a remote call. */
public interface RpcContext {
}
