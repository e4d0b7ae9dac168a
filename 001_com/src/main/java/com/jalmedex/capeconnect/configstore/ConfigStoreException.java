package com.jalmedex.capeconnect.configstore;

import com.jalmedex.capeconnect.module.ModuleException;

/**
 * Thrown when a <code>ConfigStore</code> cannot be created, read or written.
 * A ConfigStore is itself a Module, so this is a ModuleException.
 */
public class ConfigStoreException extends ModuleException {

    public ConfigStoreException(String aMsg) {
        super(aMsg);
    }

    public ConfigStoreException(String aMsg, Throwable aCause) {
        super(aMsg, aCause);
    }

}
