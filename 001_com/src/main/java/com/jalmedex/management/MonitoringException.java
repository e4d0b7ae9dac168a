package com.jalmedex.management;

import com.jalmedex.utils.exception.NestingException;

/**
 * This class is provided as a simple wrapper for any errors which occur during 
 * service monitoring setup or operation. 
 * 
 */
public class MonitoringException extends NestingException {

    public MonitoringException() {
        super();
    }

    public MonitoringException(String s) {
        super(s);
    }

    /**
     * Keeps the underlying failure as the cause, e.g. when agent creation errors are wrapped by
     * the factory.
     */
    public MonitoringException(String msg, Throwable error) {
        super(msg, error);
    }
}
