package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.exception.NestingException;

/**
 * Exception reporting a problem with the metadata.
 */
public class MetaDataException extends NestingException {

/**
 * Default constructor.
 *
 */
    public MetaDataException() {
        // No message and no cause.
        super();
    }

    /**
     * Delegating constructor.
     *
     * @param   detailMsg       The detail message.
     */
    public MetaDataException(String detailMsg) {
        // Message only; no cause is attached.
        super(detailMsg);
    }

    /**
     * Delegating constructor.
     *
     * @param   detailMsg       The detail message.
     * @param   detailObj       The source of the exception
     */
    public MetaDataException(String detailMsg, Exception detailObj) {
        // Chosen at compile time over the Throwable overload when the cause is typed as Exception;
        // both pass the cause on.
        super(detailMsg, detailObj);
    }

    /**
     * Delegating constructor.
     *
     * @param   detailMsg       The detail message
     * @param   detailObj       The source of the exception
     */
    public MetaDataException(String detailMsg, Throwable detailObj) {
        // Accepts any Throwable, including Errors, as the cause.
        super(detailMsg, detailObj);
    }

}
