package com.jalmedex.orcas.rpc.soap.runtime;

import java.io.Serializable;

/**
 * An exception sub class that may contain another throwable object.
 */
public class HttpExceptionCarrier extends Exception implements Serializable {

    public Throwable detail;

    public HttpExceptionCarrier() {
        super();
    }

    /**
     *  Constructs a <code>HttpExceptionCarrier</code> with no
     * detail message and a cause Throwable for wrapping any exception
     * arising out of server side processing.
     *
     * @param cause  the exception causing this one
     */
    public HttpExceptionCarrier(Throwable cause) {
        // The message is null when only a cause is given.
        this(null, cause);
    }

    /**
     * Constructs a <code>HttpExceptionCarrier</code> with the specified
     * detail message and a cause Throwable for wrapping any exception
     * arising out of server side processing.
     *
     * @param message the detail message
     * @param cause  the exception causing this one
     */
    public HttpExceptionCarrier(String message, Throwable cause) {
        super(message);
        // The cause is kept in the public detail field and not passed to the superclass, so
        // getCause() stays null. Read it through getException().
        this.detail = cause;
    }

    public Throwable getException(){
        return detail;
    }
}
