package com.jalmedex.capeconnect.message;

/**
 * process returns the message to continue with; handleError receives both messages and the
 * failure.
 */
public interface CCMessageProcessor {

    /** Execute this processor */
    CCMessage process(CCMessage msg);

    /** Handle the the error that the processor failed to handle. */
    CCMessage handleError(CCMessage request, CCMessage response, Exception e);

}
