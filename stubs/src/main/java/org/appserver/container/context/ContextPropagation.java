/*
 * Stand-in for org.appserver.container.context.ContextPropagation of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's orcas code run: called members only.
 */
package org.appserver.container.context;

import java.security.Principal;

import javax.transaction.Transaction;

/** The call context the container propagates: the bean called, the caller, the transaction. */
public interface ContextPropagation extends org.appserver.rpc.context.RpcContext {

    BeanID getBeanID();

    Principal getCaller();

    Transaction getTransaction();

    void returnTransaction();
}
