package com.jalmedex.capeconnect.application;

import com.jalmedex.utils.exception.NestingException;

/**
 * This is thrown if an error occurs while initializing an application.
 * <p>
 *
 */
public class ApplicationInitException extends NestingException {

    public ApplicationInitException() {
    }

    public ApplicationInitException(String msg) {
        super(msg);
    }

    /**
     * The message and the underlying error are both handed to NestingException.
     */
    public ApplicationInitException(String msg, Throwable error) {
        super(msg, error);
    }
}
