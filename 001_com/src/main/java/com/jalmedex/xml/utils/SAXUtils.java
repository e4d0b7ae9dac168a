package com.jalmedex.xml.utils;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.cache.AbstractCacheHelper;
import com.jalmedex.utils.cache.Cache;

import java.lang.reflect.Method;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * A utility class for configuration, creation and caching of SAX parsers.
 *
 */
public class SAXUtils {

    public static final String MODULE = "common.xmlutils.SAXUtils";

    private static final Logger logger = LogControl.getLogger(SAXUtils.MODULE);
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(SAXUtils.MODULE);

    // Indicates if SAX processing should only use the standard SAX operations.
    public static final DebugFlag STANDARD_SAX = DebugControl.getDebugFlag("features/parser/standardSAX");

    public static final String CLASS_DEFAULT_SAXFACTORY = "javax.xml.parsers.SAXParserFactory";

    public static final String CLASS_SAXFACTORY = CLASS_DEFAULT_SAXFACTORY;

    public static final String KEY_JAXP_XML_PARSERS_SAXPARSERFACTORY =
            "javax.xml.parsers.SAXParserFactory";

    /**
     * The cache of SAXParsers.
     */
    private static final Cache saxParserCache =
            new Cache("SAXParser",
                    new AbstractCacheHelper() {
                        public Object create() {
                            try {
                                SAXParserFactory factory = getSAXParserFactory();
                                SAXParser result = factory.newSAXParser();

                                if (DEBUG.isActive())
                                    logger.info("SAXParser = " + result);

                                return result;
                            } catch (Exception e) {
                                throw new InternalError(
                                        "failed to get SAXParser: " +
                                                e.getClass().getName() + ": " +
                                                e.getMessage());
                            }
                        }

                        public void reset(Object obj) {
                        }
                    });

    /**
     * Cached SAXParserFactory. Using a factory is the best way to get parsers.
     */
    private static SAXParserFactory saxParserFactory;

    /**
     * Get a SAXParser from the SAXParser cache.
     * IMPORTANT: callers *MUST* call releaseSAXParser() in all circumstances.
     *
     * @return leased SAXParser
     */
    public static SAXParser leaseSAXParser() {
        return (SAXParser) saxParserCache.lease();
    }

    /**
     * Release the given SAXParser back to the parser cache, so that it may
     * be reused. Callers must ensure that they are done with the parser before
     * releasing it back to the cache.
     *
     * @param parser to release
     */
    public static void releaseSAXParser(SAXParser parser) {
        saxParserCache.release(parser);
    }

    /**
     * This method ensures that SAXParserFactory is setup to be namespace
     * aware
     *
     * @return SAXParserFactory
     */
    private static final synchronized SAXParserFactory getSAXParserFactory() {
        if (saxParserFactory == null) {
            try {
                Class sfClass = Class.forName(CLASS_SAXFACTORY);
                Method m = sfClass.getMethod("newInstance", new Class[0]);
                // this is a static method so we pass null as the instance
                saxParserFactory = (SAXParserFactory) m.invoke(null, new Object[0]);
                saxParserFactory.setNamespaceAware(true);
                // do not resolve external entities when parsing
                try {
                    saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // features not supported by this parser; keep its defaults
                }
            } catch (Exception e) {
                throw new InternalError("failed to get SAXParserFactory: " +
                        e.getMessage());
            }

        }
        return saxParserFactory;
    }

    public static final void dumpParserCacheStats() {
        logger.info(saxParserCache.dumpCacheStats());
    }

}
