package com.jalmedex.capeconnect.application;

import com.jalmedex.utils.exception.NestingException;

/**
 * This is thrown when there is a problem with a target (i.e. EJB)
 * implementation client of an application.
 * <p>
 *
 */
public class TargetException extends NestingException {

    public TargetException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the nested cause.
     */
    public TargetException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
