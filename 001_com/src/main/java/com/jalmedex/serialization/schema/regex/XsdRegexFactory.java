/*
 * Picks one regex factory per process and caches it. The first newInstance call tries the class
 * named by the cc.xsdregex.factory system property, then each built-in class in order, and keeps
 * the first that loads and instantiates. Because the method is synchronized and every step is
 * skipped once instance is set, later calls return the same object. Subclasses supply createRegex.
 */
package com.jalmedex.serialization.schema.regex;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;

public abstract class XsdRegexFactory
{
    //--------------------------------------------------------------------------
    // members

    /**
      * Java system property that names the regex factory class.
      */
    public static final String FACTORY_PROPERTY = "cc.xsdregex.factory";

    private static final Logger logger = LogControl.getLogger(XsdRegexFactory.class);

    /**
     * Array of regex factory class names, in order of preference.
     */
    private static final String[] DEFAULT_HELPER_CLASSES = {
        "com.jalmedex.serialization.schema.regex.jdk14.Jdk14XsdRegexFactory",
        "com.jalmedex.serialization.schema.regex.xerces.XercesXsdRegexFactory",
        "com.jalmedex.serialization.schema.regex.jakarta.JakartaXsdRegexFactory"
    };

    /**
     * Singleton instance.
     */
    private static XsdRegexFactory instance;

    //--------------------------------------------------------------------------
    // construction

    /**
     * Returns an instance of an XsdRegexFactory.
     */
    public final static synchronized XsdRegexFactory newInstance()
    {
        if(instance == null)
        {
            // A class that fails to load, cannot be instantiated or is not an XsdRegexFactory is
            // only logged as a warning, and the built-in list is tried next.
            String factoryClass = System.getProperty(FACTORY_PROPERTY);
            if(factoryClass != null)
            {
                try
                {
                    Class factory = Class.forName(factoryClass);
                    instance = (XsdRegexFactory) factory.newInstance();
                }
                catch(Throwable thr)
                {
                    logger.warning(SerializationException.BUNDLE, new ResourceKey("serialization.regex.systemfactory"), new Object[]{ factoryClass, thr.getMessage() });
                }
            }
        }

        // The loop condition stops at the first success and skips the list entirely once the
        // property produced an instance.
        for(int i=0; instance == null && i < DEFAULT_HELPER_CLASSES.length; ++i)
        {
            try
            {
                Class factory = Class.forName(DEFAULT_HELPER_CLASSES[i]);
                instance = (XsdRegexFactory) factory.newInstance();
            }
            catch(Throwable thr)
            {
                // ignore
            }
        }

        // Reached only when no candidate worked, so callers never get null.
        if(instance == null)
        {
            throw new InternalError(CCResourceBundleUtils.formatMessage(
                SerializationException.BUNDLE, new ResourceKey("serialization.regex.nofactory"), null));
        }

        return instance;
    }

    //--------------------------------------------------------------------------
    // methods to override

    public abstract XsdRegex createRegex(String pattern) throws XsdRegexException;
}
