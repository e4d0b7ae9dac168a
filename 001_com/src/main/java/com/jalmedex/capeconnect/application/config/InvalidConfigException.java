package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.exception.NestingException;

/**
 * This exception is raised to signal an inconsistent or otherwise unusable
 * configuration.
 */
public class InvalidConfigException extends NestingException {

    /** Instantiate an exception with a non-default error message. */
    public InvalidConfigException(String msg) {
        super(msg);
    }

    /** Instantiate an exception with a non-default error message and a nested cause. */
    public InvalidConfigException(String msg, Throwable error) {
        // Use this form when the configuration is unusable because of another exception, so that
        // failure is kept as the cause.
        super(msg, error);
    }
}
