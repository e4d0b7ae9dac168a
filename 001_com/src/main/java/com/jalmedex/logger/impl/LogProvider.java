package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;

import java.util.Map;

/**
 * Interface describing the functions required for a logging package
 * that CapeConnect will use.
 * 
 * Implementations must provide a 0-arg constructor
 */
public interface LogProvider {
   
   /**
    * Return a reference to a new logger with the input name,
    * and possibly create any required wrapper around the log
    * implementation logger. 
    */
   Logger createNewLogger(String aLoggerName);
   
   /**
    * Attempt to enable debug for all loggers.
    * May do nothing for log implementations that use
    * a predefined set of levels.
    */
   void setDebugEnabledForAll(Map aLoggersMap);
}
