/*
 * Checked module exception that WSContainer raises for loading, dropping, removal and
 * protected-application failures, with an optional cause.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.module.ModuleException;

/**
 * Exception thrown by the WSContainer.
 */
public class WSContainerException extends ModuleException{
    public WSContainerException(String msg) {
        super(msg);
    }
    public WSContainerException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
