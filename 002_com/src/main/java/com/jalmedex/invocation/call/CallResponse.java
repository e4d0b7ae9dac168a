package com.jalmedex.invocation.call;

import com.jalmedex.invocation.InvocationResponse;

/**
 * The response of a method call: the returned value, or the Throwable the call ended with.
 */
public class CallResponse extends DynamicValue implements InvocationResponse {

    private Throwable throwable;

    public void setThrowable(Throwable t) {
        this.throwable = t;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public boolean errorOccurred() {
        return throwable != null;
    }

    public String toString() {
        return "CallResponse[" + (errorOccurred() ? "error=" + throwable : "value=" + getValueAsString()) + "]";
    }
}
