/*
 * Declares lookup and registration of CallHandler instances under string keys.
 */
package com.jalmedex.capeconnect.api.call;

public interface CallHandlerRegistry {
    CallHandler getHandler(String key);
    
    void setHandler(String key, CallHandler handler);
}
