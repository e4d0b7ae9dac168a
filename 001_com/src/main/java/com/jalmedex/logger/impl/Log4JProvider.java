package com.jalmedex.logger.impl;

import com.jalmedex.logger.Logger;
import com.jalmedex.logger.impl.log4jext.CCPatternLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Default log provider displays all logs at INFO level to STDOUT with
 * pattern: %P %p <%c{1}> %m%n
 * 
 * This set up may be over-ridden by a dynamic configuration file or
 * manual configuration of log4j with configureAndWatch() at runtime.
 * The settings: -Dcapeclear.dynamic.logconf -Dlog4j.configuration
 * will be used to configure and watch a DOMConfigurator for .xml
 * configuration, or a PropertyConfigurator for all others.
 * 
 */
public class Log4JProvider implements LogProvider {

   
   private static final String LOG4J_CONFIGURATION = "log4j.configuration";
   
   public static final String DEFAULT_PATTERN = "%P %p <%c{1}> %m%n";
   
   /**
    * Built once at class load and exposed through getFallbackAppender, so other code can attach
    * this same console appender.
    */
   private static Appender fallBackAppender = 
                           new ConsoleAppender (new CCPatternLayout(DEFAULT_PATTERN));
   
   static {
      // Dynamic configuration must run before the appender check below, so that appenders it adds
      // suppress the console fallback.
      initDynamicConfig();
      
      Category root = Category.getRoot();
      
      // The fallback is used only when the root category still has no appenders; any existing
      // configuration is left as it is.
      if (!root.getAllAppenders().hasMoreElements()) {
         LogLog.debug("No configuration found - using console logging");
         root.setLevel(Level.INFO);
         root.addAppender(fallBackAppender);
      }
   }

   public static Appender getFallbackAppender() {
      return fallBackAppender;
   }
   
   public Log4JProvider() {}

   /**
    * @see com.jalmedex.logger.impl.LogProvider#createNewLogger(String)
    */
   public Logger createNewLogger(String logName) {

      // Each call creates a new wrapper, while log4j returns the same Category for the same name.
      return new Log4JLoggerImpl(Category.getInstance(logName));
   }
   
   /**
    * @see com.jalmedex.logger.impl.LogProvider#setDebugEnabledForAll(Map)
    */
   public void setDebugEnabledForAll(Map aLoggersMap) {
      
      // Existing loggers may have cached their debug flag, so each one is switched on as well.
      Iterator i = aLoggersMap.values().iterator();
      while (i.hasNext()) {
         ((Logger) i.next()).setDebugEnabled(true);
      }
      
      Category.getRoot().setLevel(Level.DEBUG);
   }
    
   /**
    * If the system property "jalmedex.dynamic.logconf" is set to anything other than null or an empty 
    * string, then attempts to configure log4j using the settings of the "log4j.configuration" property.
    */
   private static void initDynamicConfig() {
      
      String dynamicConfigProperty = System.getProperty("jalmedex.dynamic.logconf");
      
      if( isNullOrEmpty(dynamicConfigProperty, true) ) {
         return;
      }
      
      String log4j = System.getProperty(LOG4J_CONFIGURATION);
      
      if( isNullOrEmpty(log4j, true) ) {
         return;
      }
      
      try {
         
         // The property must be a full URL, e.g. "file:/opt/conf/log4j.xml" gives
         // "/opt/conf/log4j.xml"; a bare path throws MalformedURLException and leaves
         // configuration unchanged.
         String configFile = new URL(log4j).getFile();
         
         // This matches ".xml" anywhere after the first character of the property, not only as a
         // suffix; both configurators re-read the file every 60000 ms.
         if( log4j.lastIndexOf(".xml") > 0 ) {
            DOMConfigurator.configureAndWatch(configFile, 60000L);
         }
         else {
            PropertyConfigurator.configureAndWatch(configFile, 60000L);
         }
      }
      catch( MalformedURLException mue ) {
         LogLog.error("Log4jProvider.initDynamicConfig error", mue);
      }
   }
   
   /**
    * Checks if a string is null or empty.
    * @param aString string to check
    * @param trim - if true then applies a trim to the string before checking
    * @return true if a string is null or empty, otherwise false
    */
   public final static boolean isNullOrEmpty(String aString, boolean trim) {
      
      // Null always counts as empty; a whitespace-only string counts as empty only when trim is
      // true.
      if( aString == null ) return true;
      
      if( trim ) aString = aString.trim();
      
      if( aString.length() == 0 ) return true;
      
      return false;
   }
}
