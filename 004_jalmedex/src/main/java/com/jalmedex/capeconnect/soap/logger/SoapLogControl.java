/*
 * Hands out one SoapLogger per directory-and-type pair and caches it in a static map. A
 * SoapLogProvider is built lazily to create each logger the first time it is requested.
 */
package com.jalmedex.capeconnect.soap.logger;

import java.util.HashMap;
import java.util.Map;

public class SoapLogControl 
{

  private static final Map loggers = new HashMap();

  private static SoapLogProvider loggerProvider;

  private static SoapLogProvider getProvider()
    {
    if (null == loggerProvider)
      {
      loggerProvider = new SoapLogProvider();
      }
    return loggerProvider;
    }
    
  public synchronized static SoapLogger getLogger(String filename, int type)
    {
    // The key is the directory with the type appended, so "/logs/a" and 0 give "/logs/a0".
    String _name = filename + type;
    SoapLogger logger = (SoapLogger)loggers.get(_name);
    if (logger == null)
      {
      logger = getProvider().createNewLogger(filename, type);
      loggers.put(_name, logger);
      }
    return logger;
    }

}
