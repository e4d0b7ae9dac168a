package com.jalmedex.invocation;

/**
 * The outcome of an invocation: a value (through AnyValue, when the response is one) or the
 * Throwable the call ended with.
 */
public interface InvocationResponse {

    /** Records the Throwable the call ended with; null clears it. */
    void setThrowable(Throwable t);

    Throwable getThrowable();

    /** @return whether the call ended with a Throwable */
    boolean errorOccurred();

    /** @return the returned value as text ("null" for none) */
    String getValueAsString();
}
