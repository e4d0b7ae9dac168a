package com.jalmedex.orcas.rpc.soap.runtime;

import java.security.Principal;

import javax.transaction.Transaction;

import org.appserver.container.context.BeanID;
import org.appserver.container.context.ContextPropagation;

/**
 * Context propagation object that wraps the calling context for
 * an RPC call.
 */
public class HttpContextPropagation implements ContextPropagation {

    /**
     * The transaction propagation object.
     */
    private Object txPropagation;

    private Principal caller;

    /**
     * The ID of the bean to access.
     */
    private BeanID beanID;

    public HttpContextPropagation(){
    }

    /**
     * Sets the bean id.
     */
    public void setBeanID(BeanID beanID){
        this.beanID=beanID;
    }

    /**
     * Setup the transaction propagation object
     */
    public void setupTxPropagation(){
    }

    public void setCaller(Principal caller){
        this.caller=caller;
    }

    public BeanID getBeanID() {
        return beanID;
    }

    /**
     * Always returns null, so callers of this context never see a transaction.
     */
    public Transaction getTransaction(){
        return null;
    }

    public void returnTransaction(){
    }

    public Principal getCaller() {
        return caller;
    }

    public String toString(){
        // txPropagation is never assigned in this class, so it always prints as null.
        return "HttpContextPropagation[ beanID="+beanID+" caller="+caller+" txProp="+txPropagation+" ]";
    }
}
