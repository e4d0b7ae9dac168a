package com.jalmedex.capeconnect.message;

import com.jalmedex.utils.exception.NestingException;

/**
 * Message-layer failure. Any nested cause is passed to NestingException so callers can inspect it,
 * as getRootPartText does.
 */
public class CCMessageException extends NestingException {

    /**
     * Creates a new CCMessageException object.
     */
    public CCMessageException() {}

    /**
     * Creates a new CCMessageException object.
     */
    public CCMessageException(String msg) {
        super(msg);
    }

    /**
     * Creates a new CCMessageException object.
     */
    public CCMessageException(String msg, Exception ex) {
        super(msg, ex);
    }

    /**
     * Creates a new CCMessageException object.
     */
    public CCMessageException(String msg, Throwable error) {
        super(msg, error);
    }
}
