package com.jalmedex.capeconnect.wscall;

import com.jalmedex.utils.exception.NestingException;

/**
 * Constructors only forward to NestingException.
 */
public class WSCallException extends NestingException {
    /**
     * Constructs a <code>WSCallException</code> with no specified detail message.
     */
    public WSCallException() {
        super() ;
    }

    /**
     * Construct an <code>WSCallException</code> with the specified detail message.
     *
     * @param msg the detail message
     */
    public WSCallException(String msg) {
        super(msg) ;
    }

    /**
     * Construct an <code>WSCallException</code> with the specified detail message
     * and the specified cause exception.
     *
     * @param msg the detail message
     * @param cause the cause exception
     */
    public WSCallException(String msg, Throwable cause) {
        super(msg, cause) ;
    }

    /**
     * Construct an <code>WSCallException</code> with the specified detail message
     * and the specified Exception.
     *
     * @param msg the detail message
     * @param ex the Exception
     */
    public WSCallException(String msg, Exception ex) {
        // Java picks this overload over the Throwable one whenever the argument's static type is
        // Exception; both pass the cause to NestingException.
        super(msg, ex) ;
    }

}
