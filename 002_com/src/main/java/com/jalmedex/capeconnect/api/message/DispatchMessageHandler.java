/*
 * Adds a settable encoder and decoder pair to a message handler, with matching getters.
 */
package com.jalmedex.capeconnect.api.message;

public interface DispatchMessageHandler extends CCMessageHandler {
    void setEncoder(CCMessageEncoder encoder);
    void setDecoder(CCMessageDecoder decoder);

    CCMessageEncoder getEncoder();
    CCMessageDecoder getDecoder();
}
