/*
 * Base checked exception for module start, stop and load failures, optionally wrapping an
 * underlying cause.
 */
package com.jalmedex.capeconnect.module;

import com.jalmedex.utils.exception.NestingException;

/**
 * Base exception for modules.
 */
public class ModuleException extends NestingException {

    public ModuleException(String aMsg) {
        super(aMsg);
    }

    public ModuleException(String aMsg, Throwable aCause) {
        super(aMsg, aCause);
    }

}
