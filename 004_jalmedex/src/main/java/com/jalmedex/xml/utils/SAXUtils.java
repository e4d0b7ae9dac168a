/*
 * Hands out namespace-aware SAXParser objects from a shared pool, building one from a lazily
 * created factory when the pool is empty and taking released parsers back for reuse. Callers lease
 * a parser, use it, then release it. The pool is guarded by locking on the list itself, while the
 * factory is built once inside a synchronized method and published through a volatile field.
 */
package com.jalmedex.xml.utils;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Commonly used SAX operations.
 *
 */
public class SAXUtils {


  public static final String MODULE = "common.xmlutils.SAXUtils";
  private static final Logger logger = LogControl.getLogger( MODULE );
  private static final com.jalmedex.debug.DebugFlag DEBUG = com.jalmedex.debug.DebugControl.getDebugFlag(MODULE);


    public static final DebugFlag STANDARD_SAX = DebugControl.getDebugFlag("features/parser/standardSAX");

    public static final String CLASS_DEFAULT_SAXFACTORY =
            "javax.xml.parsers.SAXParserFactory";
    public static final String CLASS_SAXFACTORY = CLASS_DEFAULT_SAXFACTORY;
    public static final String KEY_JAXP_XML_PARSERS_SAXPARSERFACTORY = CLASS_SAXFACTORY;

  /** A cache to keep SAXParsers in memory for re-use */
  private static final List saxParserCache = new LinkedList();

  private static volatile SAXParserFactory saxParserFactory;

  /** SAXParser cache statistics */
  public static final ParserCacheStats saxParserStats = new ParserCacheStats("SAXParser");

  /**
   * @return A {@link SAXParser} retrieved
   * from a cache.
   */
  public static SAXParser leaseSAXParser() {
    // The lock covers only the pool check, so building a new parser on a miss does not block other
    // threads.
    synchronized (saxParserCache) {
      if (saxParserCache.size() > 0) {
        saxParserStats.cacheHit();
        return (SAXParser) saxParserCache.remove(0);
      }
      saxParserStats.cacheMiss();
    }
    // No entry in cache.  Create a new one.

    try {
      // This check skips the synchronized getter once the factory exists; the volatile field makes
      // the assigned factory visible to every thread.
      if (saxParserFactory == null) {
        saxParserFactory = getSAXParserFactory();
      }
      SAXParser result = saxParserFactory.newSAXParser();
      if (DEBUG.isActive()) {
          logger.info("SAXParser = " + result);
      }
      return result;
    } catch (Exception e) {
      // Any creation failure becomes an unchecked InternalError, so callers declare no checked
      // exception.
      throw new InternalError(
              "failed to get SAXParser: " + e.getClass().getName() +
                      ": " + e.getMessage());
    }
  }

  /**
   * Return a SAXParser back into the cache.
   */
  public static void releaseSAXParser(SAXParser parser) {
    if (parser == null) {
      return;
    }
    // Releasing appends to the end while leasing takes from the front, so pooled parsers are
    // reused oldest first; nothing here resets them.
    synchronized (saxParserCache) {
      saxParserStats.cacheReturn();
      saxParserCache.add(parser);
    }
  }

  private static final synchronized SAXParserFactory getSAXParserFactory() {
    if (saxParserFactory == null) {
      try {
        // With CLASS_SAXFACTORY naming the JAXP abstract class, the reflective newInstance call
        // follows the standard JAXP factory lookup.
        Class factoryClass = Class.forName(CLASS_SAXFACTORY);
               Method method =
                factoryClass.getMethod(
                        "newInstance",
                        (Class[]) null
                );

                SAXParserFactory factory = (SAXParserFactory)
                        method.invoke(null, (Object[])null);

                factory.setNamespaceAware(true);

                // do not resolve external entities
                try {
                    // A factory that rejects these features is kept with its own defaults instead
                    // of failing.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // feature not supported by this parser; keep its defaults
                }
                // Assigned only after configuration, so no caller sees a half-configured factory.
                saxParserFactory = factory;
      } catch (Exception e) {
          throw new InternalError("failed to get SAXParserFactory: "
                  + e.getMessage());
      }
    }
    return saxParserFactory;
  }

  /**
   * Dump statistics from the parser cache in the logs.
   */
  public static final void dumpParserCacheStats() {
    logger.info(saxParserStats.toString());
  }

}
