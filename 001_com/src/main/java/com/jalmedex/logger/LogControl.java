package com.jalmedex.logger;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.logger.impl.BasicLogProvider;
import com.jalmedex.logger.impl.LogProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the point through which loggers are obtained.
 */
public final class LogControl {
	private static final Map loggers;
	private static LogProvider logProvider;

	/**
	 * Logger providers classes we can lookup, in priority order
	 */
	private static final String[] PROVIDER_CLASSES = { 
		"com.jalmedex.management.logger.ManagedLogProvider", 
		"com.jalmedex.logger.impl.Log4JProvider" };

	static {
		loggers = new HashMap(); // <String name, Logger>

		for (int i = 0; i < PROVIDER_CLASSES.length && logProvider == null; i++) {
			try {
				logProvider = (LogProvider) Class.forName(PROVIDER_CLASSES[i]).newInstance();
			} catch (Throwable aThrowable) {
				// suck up the throwable and continue
			}
		}
		
		if (logProvider == null) {
			logProvider = new BasicLogProvider();
		}

		DebugControl.init();
	}

	// Only static methods.
	private LogControl() {
	}

	/**
	 * Return the logger for a particular class. Note that this is
	 * synchronized.
	 */
	public static synchronized Logger getLogger(Class clazz) {
		return LogControl.getLogger(clazz.getName());
	}

	/**
	 * Return the logger for a category. Synchronized.
	 */
	public static synchronized Logger getLogger(String name) {
		Logger aLog = (Logger) loggers.get(name);
		if (null == aLog) {
			aLog = logProvider.createNewLogger(name);
			loggers.put(name, aLog);
		}
		return aLog;
	}

	public static void setDebugEnabledForAll() {
		logProvider.setDebugEnabledForAll(loggers);
	}

}
