package com.jalmedex.corbastubs.api;

import com.jalmedex.utils.exception.NestingException;

/**
 * A failure to find or use the IDL compiler's generated classes; the cause (class not found,
 * instantiation, invocation failure) is nested.
 */
public class CorbaStubException extends NestingException {

    public CorbaStubException(String message) {
        super(message);
    }

    public CorbaStubException(String message, Throwable cause) {
        super(message, cause);
    }
}
