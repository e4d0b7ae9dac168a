/*
 * Supplies an AsynchCallInvoker; implementations decide whether that invoker is shared.
 */
package com.jalmedex.capeconnect.wscall.asynch;

public interface AsynchCallInvokerFactory {

    public AsynchCallInvoker getAsynchCallInvoker();

}
