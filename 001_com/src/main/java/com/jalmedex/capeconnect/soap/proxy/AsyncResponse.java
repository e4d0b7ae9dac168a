/*
 * Holds the outcome of an asynchronous call and passes itself to a FutureResult once that outcome
 * is known. setReturnValues stores the return value and out parameters, and setException stores
 * the failure; each then sets the future to this object, so a caller waiting on the future
 * receives this response and checks getException or getReturnValue.
 */
package com.jalmedex.capeconnect.soap.proxy;

import EDU.oswego.cs.dl.util.concurrent.FutureResult;

import java.util.Map;

public class AsyncResponse {

    public final static String PROP_ASYNC_FUTURE = "cc.async.future";

    private Object returnValue;
    private Map outParams;
    private Throwable exception;

    private FutureResult future;

    public AsyncResponse(FutureResult future) {
        this.future = future;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public void setReturnValues(Object returnValue, Map outParams) {
        this.returnValue = returnValue;
        this.outParams = outParams;
        // Fields are assigned before the future is set, so a thread woken by it finds them filled
        // in.
        future.set(this);
    }

    public Map getOutParams() {
        return outParams;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
        future.set(this);
    }
}
