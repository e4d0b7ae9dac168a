/*
 * Adapts a log4j Category to the Logger interface: each message call goes straight to the
 * category, whose own level decides the output, and the setters change that level. isDebugEnabled
 * answers in one of three ways, chosen by two flags read once at class load: a system-property
 * override, the category on every call, or a value cached at construction.
 */
package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;

class Log4JLoggerImpl extends AbstractLogger {

  public static final boolean DYNAMIC_CONF;

  static {
    String value = System.getProperty(Logger.DYNAMIC_CONF_PROPERTYNAME);
    // Boolean.valueOf gives true only for the text "true" in any letter case; a missing property
    // is null and gives false.
    DYNAMIC_CONF = Boolean.valueOf(value).booleanValue();
  }
  public static final boolean OVERRIDE_DEBUG;
  public static final String OVERRIDE_DEBUG_PROPERTYNAME = "com.jalmedex.log4j.override.debug";
  static {
    String value = System.getProperty(OVERRIDE_DEBUG_PROPERTYNAME);
    OVERRIDE_DEBUG = Boolean.valueOf(value).booleanValue();
  }

  private Category log4jCategory;
  
  /** Serves as a cache in case we know log statements do not change at runtime */
  private boolean cachedIsDebugEnabled;

  Log4JLoggerImpl(Category aLog4jCategory) {
    super(aLog4jCategory.getName(), false, true, true);
    this.log4jCategory = aLog4jCategory;
    if (!DYNAMIC_CONF) {
      // With dynamic configuration off, the category's debug state is read once here; later level
      // changes made directly in log4j are not seen, only those made through setDebugEnabled.
      cachedIsDebugEnabled = log4jCategory.isDebugEnabled();
    }
  }

  public void debug(String message) {
    log4jCategory.debug(message);
  }

  public void debug(String message, Throwable t) {
    log4jCategory.debug(message, t);
  }

  public void info(String message) {
    log4jCategory.info(message);
  }

  public void warning(String message) {
    log4jCategory.warn(message);
  }

  public void warning(String message, Throwable t) {
    log4jCategory.warn(message, t);
  }

  public void error(String message) {
    log4jCategory.error(message);
  }

  public void error(String message, Throwable t) {
    log4jCategory.error(message, t);
  }

  public void fatal(String message) {
    log4jCategory.fatal(message);
  }

  /*
   * @see com.jalmedex.logger.Logger#fatal(java.lang.String,
   *      java.lang.Throwable)
   */
  public void fatal(String message, Throwable t) {
    log4jCategory.fatal(message, t);
  }

  /**
   * @see com.jalmedex.logger.Logger#isDebugEnabled()
   */
  public final boolean isDebugEnabled() {
    // Forced on by system property.
    if (OVERRIDE_DEBUG) {
      // Forces true even when the category's level would drop debug messages, so callers may build
      // a message that log4j then discards.
      return true;
    }
    // Check if we'll need to go to Log4J every time.
    if (DYNAMIC_CONF) {
      return log4jCategory.isDebugEnabled();
    }
    return cachedIsDebugEnabled;
  }

  /*
   * @see com.jalmedex.logger.impl.AbstractLogger#setDebugEnabled(boolean)
   */
  public void setDebugEnabled(boolean aBoolean) {
    if (!DYNAMIC_CONF) {
      // Keeps the cache in step for isDebugEnabled; in dynamic mode the check goes to the category
      // instead.
      cachedIsDebugEnabled = aBoolean;
    }
    if (aBoolean) {
      log4jCategory.setLevel(Level.DEBUG);
    }
    else {
      // Each setter replaces the whole level: disabling debug sets INFO even if the level was
      // WARN, which turns info back on.
      log4jCategory.setLevel(Level.INFO);
    }
  }

  /*
   * @see com.jalmedex.logger.impl.AbstractLogger#isInfoEnabled()
   */
  public boolean isInfoEnabled() {
    return log4jCategory.isInfoEnabled();
  }

  /*
   * @see com.jalmedex.logger.impl.AbstractLogger#setInfoEnabled(boolean)
   */
  public void setInfoEnabled(boolean aBoolean) {
    if (aBoolean) {
      log4jCategory.setLevel(Level.INFO);
    }
    else {
      log4jCategory.setLevel(Level.WARN);
    }
  }

  /*
   * @see com.jalmedex.logger.impl.AbstractLogger#isWarnEnabled()
   */
  public boolean isWarnEnabled() {
    return log4jCategory.isEnabledFor(Priority.WARN);
  }

  /*
   * @see com.jalmedex.logger.impl.AbstractLogger#setWarnEnabled(boolean)
   */
  public void setWarnEnabled(boolean aBoolean) {
    if (aBoolean) {
      log4jCategory.setLevel(Level.WARN);
    }
    else {
      // Disabling warnings sets ERROR, so error and fatal messages still pass.
      log4jCategory.setLevel(Level.ERROR);
    }
  }

  protected void write(String aSeverity, String aMessage, Throwable aThrowable) {
    // Not needed here - Log4J does the writing
  }
}
