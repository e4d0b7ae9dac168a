package com.jalmedex.logger;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;

/**
 * A stripped-down logger class. Right now the methods are debug info warning
 * error fatal and their equivalents for internationalized logging.
 * 
 * Internationalized logging methods take a resource bundle, a resource key
 * and the message arguments.
 * 
 * The calling functions are expected to be able to query for logging levels.
 */
public interface Logger {

	/**
	 * Configuration property name used when we want to check if the underlying
	 * logging provider can dynamically change.
	 */
	public static final String DYNAMIC_CONF_PROPERTYNAME = "jalmedex.dynamic.logconf";
	
	public String getName();

	/**
	 * A non-internationalized debug output.
	 */
	public void debug(String string);

	/**
	 * A non-internationalized debug output.
	 */
	public void debug(String string, Throwable t);

	/**
	 * Part of the i18n logging system.
	 */
	public void debug(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText);

	/**
	 * Part of the i18n logging system.
	 */
	public void debug(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText, Throwable t);

	/**
	 * A non-internationalized info output.
	 */
	public void info(String string);

	/**
	 * Part of the i18n logging system.
	 */
	public void info(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText);

	/**
	 * A non-internationalized warning output.
	 */
	public void warning(String string);

	/**
	 * A non-internationalized warning output.
	 */
	public void warning(String string, Throwable t);

	/**
	 * Part of the i18n logging system.
	 */
	public void warning(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText);

	/**
	 * Part of the i18n logging system.
	 */
	public void warning(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText, Throwable t);

	/**
	 * A non-internationalized error output.
	 */
	public void error(String string);

	/**
	 * A non-internationalized error output.
	 */
	public void error(String string, Throwable t);

	/**
	 * Part of the i18n logging system.
	 */
	public void error(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText);

	/**
	 * Part of the i18n logging system.
	 */
	public void error(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText, Throwable t);

	/**
	 * A non-internationalized fatal error output.
	 */
	public void fatal(String string);

	/**
	 * A non-internationalized fatal error output.
	 */
	public void fatal(String string, Throwable t);

	/**
	 * Part of the i18n logging system.
	 */
	public void fatal(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText);

	/**
	 * Part of the i18n logging system.
	 */
	public void fatal(CCResourceBundle bundle, ResourceKey rk,
			Object[] extraText, Throwable t);

	/**
	 * Check the debug level of the logger.
	 */
	public boolean isDebugEnabled();

	/**
	 * Enable or disable debug output.
	 */
	public void setDebugEnabled(boolean b);

        /**
         * Check the info level of the logger.
         */
	public boolean isInfoEnabled();
        
	/**
	 * Enable or disable info output.
	 */
	public void setInfoEnabled(boolean b);

	/**
	 * Determine whether warnings are enabled or not.
	 */
	public boolean isWarnEnabled();

	/**
	 * Set whether or not warnings are enabled.
	 */
	public void setWarnEnabled(boolean b);
}
