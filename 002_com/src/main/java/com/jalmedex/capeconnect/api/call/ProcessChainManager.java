/*
 * Declares lookup of a CCMessageHandler process chain by name and an untyped options map, failing
 * with CCException.
 */
package com.jalmedex.capeconnect.api.call;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;

import java.util.Map;

/**
 * Provides access to a MessageProcessor.
 */

public interface ProcessChainManager {
    CCMessageHandler getProcessChain(String name, Map options) throws CCException;
}
