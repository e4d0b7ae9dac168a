package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.exception.NestingException;

/**
 * an exception whose type is specific to web service meta-data processing
 * 
 */
public class MetaDataException extends NestingException {

    public MetaDataException() {
        super();
    }

    /**
     * Constructor using a message string
     * 
     * @param aString the message
     */
    public MetaDataException(String aString) {
        super(aString);
    }

    /**
     * Constructor using a message string and a 
     * throwable for nesting
     * 
     * @param aString the message
     * @param aThrowable the throwable we are wrapping
     */
    public MetaDataException(String aString, Throwable aThrowable) {
        // Keeps the underlying failure as the nested cause, so it is not lost when rethrown as
        // metadata processing.
        super(aString, aThrowable);
    }
}
