package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;

/**
 * Base class for all loggers, which handles common functionality
 */
public abstract class AbstractLogger implements Logger {
	private boolean debugEnabled;
	private boolean infoEnabled;
	private boolean errorEnabled = true;

	private boolean fatalEnabled = true;

	private boolean warnEnabled;

	private final String name;

	public AbstractLogger(String aName, boolean aDebug, boolean aInfo, boolean aWarn) {
		name = aName;
		debugEnabled = aDebug;
		infoEnabled = aInfo;
		warnEnabled = aWarn;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * @see com.jalmedex.logger.Logger#debug(CCResourceBundle,
	 *      ResourceKey, Object[])
	 */
	public void debug(CCResourceBundle bundle, ResourceKey key, Object[] values) {
		if (debugEnabled) {
			String debugMsg = buildMessage(bundle, key, values);
			debug(debugMsg);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#debug(CCResourceBundle,
	 *      ResourceKey, Object[],Throwable)
	 */
	public void debug(CCResourceBundle bundle, ResourceKey key, Object[] values, Throwable t) {
		if (debugEnabled) {
			String debugMsg = buildMessage(bundle, key, values);
			debug(debugMsg, t);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#info(CCResourceBundle, ResourceKey,
	 *      Object[])
	 */
	public void info(CCResourceBundle bundle, ResourceKey key, Object[] values) {
		if (infoEnabled) {
			String infoMsg = buildMessage(bundle, key, values);
			info(infoMsg);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#warning(CCResourceBundle,
	 *      ResourceKey, Object[])
	 */
	public void warning(CCResourceBundle bundle, ResourceKey key, Object[] values) {
		if (warnEnabled) {
			String warningMsg = buildMessage(bundle, key, values);
			warning(warningMsg);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#warning(CCResourceBundle,
	 *      ResourceKey, Object[],Throwable)
	 */
	public void warning(CCResourceBundle bundle, ResourceKey key, Object[] values, Throwable t) {
		if (warnEnabled) {
			String warningMsg = buildMessage(bundle, key, values);
			warning(warningMsg, t);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#error(CCResourceBundle, ResourceKey,
	 *      Object[])
	 */
	public void error(CCResourceBundle bundle, ResourceKey key, Object[] values) {
		if (errorEnabled) {
			String errorMsg = buildMessage(bundle, key, values);
			error(errorMsg);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#error(CCResourceBundle, ResourceKey,
	 *      Object[],Throwable)
	 */
	public void error(CCResourceBundle bundle, ResourceKey key, Object[] values,
		Throwable t) {
		if (errorEnabled) {
			String errorMsg = buildMessage(bundle, key, values);
			error(errorMsg, t);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#fatal(CCResourceBundle, ResourceKey,
	 *      Object[])
	 */
	public void fatal(CCResourceBundle bundle, ResourceKey key, Object[] values) {
		if (fatalEnabled) {
			String errorMsg = buildMessage(bundle, key, values);
			fatal(errorMsg);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#fatal(CCResourceBundle, ResourceKey,
	 *      Object[],Throwable)
	 */
	public void fatal(CCResourceBundle bundle, ResourceKey key, Object[] values,
		Throwable t) {
		if (fatalEnabled) {
			String errorMsg = buildMessage(bundle, key, values);
			fatal(errorMsg, t);
		}
	}

	/**
	 * @see com.jalmedex.logger.Logger#isDebugEnabled()
	 */
	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * @param aBoolean
	 */
	public void setDebugEnabled(boolean aBoolean) {
		debugEnabled = aBoolean;
	}

	/**
	 * @see com.jalmedex.logger.Logger#isInfoEnabled()
	 */
	public boolean isInfoEnabled() {
		return infoEnabled;
	}

	/**
	 * @param aBoolean
	 */
	public void setInfoEnabled(boolean aBoolean) {
		infoEnabled = aBoolean;
	}

	/**
	 * @see com.jalmedex.logger.Logger#isWarnEnabled()
	 */
	public boolean isWarnEnabled() {
		return warnEnabled;
	}

	/**
	 * @param aBoolean
	 */
	public void setWarnEnabled(boolean aBoolean) {
		warnEnabled = aBoolean;
	}

	/**
	 * Builds a log message with the specified detail elements.
	 * 
	 * @param bundle
	 *            The resource bundle.
	 * @param resourceKey
	 *            The message key.
	 * @param extraText
	 *            The message arguments.
	 * @return The log message.
	 */
	protected String buildMessage(	CCResourceBundle bundle, ResourceKey resourceKey,
		Object[] extraText) {
		return CCResourceBundleUtils.formatMessage(bundle, resourceKey, extraText);
	}
}
