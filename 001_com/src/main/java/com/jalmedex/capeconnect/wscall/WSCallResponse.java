package com.jalmedex.capeconnect.wscall;

/**
 * A response can mark an error either with a throwable or, when the throwable cannot be
 * marshalled, with setErrorOccurred alone. In that case getThrowable may be null even though
 * errorOccurred is true.
 */
public interface WSCallResponse extends WSCall {

    /**
     * Returns the request associated with this response, or null if it cannot
     * be determined.
     */
    public WSCallRequest getRequest();

    /**
     * Indicate whether the target method. of the response has a return value.
     */
    public abstract boolean hasReturnValue();

    public abstract void setHasReturnValue(boolean hasReturn);

    /**
     *  check if response is a fault or exception
     */
    public boolean errorOccurred();

    /**
     * Set a throwable for this response - signifies that the response is a fault or exception.
     */
    public abstract void setThrowable(Throwable throwable);

    /**
     * Returns the throwable for a response, either wrapped in a fault exception,
     * or thrown by the callee.
     *
     * @pre errorOccurred()
     */
    public abstract Throwable getThrowable();

    /**
     * Indicate that an error occurred handling this call.
     *
     * Use when it is not possible to marshal the throwable.
     */
    public abstract void setErrorOccurred();

}
