/*
 * Creates BasicLoggerImpl instances that all print to standard output. It can switch debug on for
 * the loggers that already exist and, through the static defaultDebug, for every logger created
 * later.
 */
package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Provider of {@link BasicLoggerImpl} instances
 */
public class BasicLogProvider implements LogProvider {

	private static final PrintStream PRINTSTREAM = System.out;

	private static boolean defaultDebug = false;

	public BasicLogProvider() {
	}

	/*
	 * @see com.jalmedex.logger.impl.LogProvider#createNewLogger(java.lang.String)
	 */
	public Logger createNewLogger(String name) {
		// All the logs are going to the standard output
		BasicLoggerImpl result = new BasicLoggerImpl(name, PRINTSTREAM);
    if (defaultDebug) {
      result.setDebugEnabled(true);
    }
    return result;
	}
	
	/**
	 * Each map value is cast to BasicLoggerImpl, so the map must hold only loggers this provider
	 * made; any other type raises ClassCastException.
	 */
	public void setDebugEnabledForAll(Map aLoggersMap) {
    Iterator i = aLoggersMap.values().iterator();
    while (i.hasNext()) {
      BasicLoggerImpl logger = (BasicLoggerImpl) i.next();
      logger.setDebugEnabled(true);
    }
    defaultDebug = true;
	}

}
