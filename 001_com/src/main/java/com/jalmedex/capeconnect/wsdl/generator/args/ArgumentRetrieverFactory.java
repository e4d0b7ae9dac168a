/*
 * Picks one ArgumentRetriever for the whole process and keeps it. The first call to getRetriever
 * reads the wsdlgen.arg.retriever system property. The keyword classinfo selects
 * ClassInfoArgumentRetriever, and any other value is loaded by reflection as a class name. When
 * the property is unset or the load fails, the shared default instance is used instead. The result
 * is cached, so later changes to the property have no effect.
 */
package com.jalmedex.capeconnect.wsdl.generator.args;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

public class ArgumentRetrieverFactory {

    protected static Logger logger = LogControl.getLogger(ArgumentRetrieverFactory.class);

    /**
     * Built once when the class loads and returned whenever no other retriever gets built, so
     * several callers can end up holding this same instance.
     */
    private static final ArgumentRetriever DEFAULT_RETRIEVER = new ClassInfoArgumentRetriever();    
    
    public static final String RETRIEVER_SYS_PROP = "wsdlgen.arg.retriever";
    public static final String CLASSINFO_RETRIEVER = "classinfo";
    public static final String SERP_RETRIEVER = "serp";

    /**
     * Stays null until the first getRetriever call and is never reset afterwards.
     */
    private static ArgumentRetriever RETRIEVER = null;

    private ArgumentRetrieverFactory() {
    }

    /**
     * Get a singleton instance of the arguments retriever
     * configured for the JVM environment.
     * @return an ArgumentRetriever that implements the calling environments default behavior.
     */
    public static ArgumentRetriever getRetriever() {
        if (null == RETRIEVER) {
            RETRIEVER = createRetriever();

            if (logger.isDebugEnabled()) {
                logger.debug("Using argument retriever: " + RETRIEVER.getClass().getName());
            }
        }

        return RETRIEVER;
    }

    private static ArgumentRetriever createRetriever() {
        ArgumentRetriever retriever = null;
        // A value that is not the classinfo keyword, serp for example, is passed unchanged to
        // Class.forName as a fully qualified class name.
        String retrieverClassName = System.getProperty(RETRIEVER_SYS_PROP);
        if (null != retrieverClassName)
        {
            if (CLASSINFO_RETRIEVER.equals(retrieverClassName)) {
                retriever = new ClassInfoArgumentRetriever();
            } else {
                retriever = createRetriever(retrieverClassName);
            }
        }

        // A null here means the property was unset or the reflective load returned nothing, so the
        // default is used.
        return null == retriever ? DEFAULT_RETRIEVER : retriever;
    }

    /**
     * Returns null, after logging a warning, when the class cannot be found, does not implement
     * ArgumentRetriever, or cannot be instantiated through its no-argument constructor.
     */
    private static ArgumentRetriever createRetriever(String classname) {
        ArgumentRetriever retriever = null;
        try {
            Class retrieverClass = Class.forName(classname);
            // The type is checked before newInstance, so a class that is not a retriever is never
            // instantiated.
            if (ArgumentRetriever.class.isAssignableFrom(retrieverClass)) {
                retriever = (ArgumentRetriever) retrieverClass.newInstance();
            } else {
                logger.warning("Argument retriever class [" + classname + "] loads but does not implement the " + ArgumentRetriever.class.getName() + " interface. " +
                                 "Using default [" + DEFAULT_RETRIEVER.getClass().getName() + "].");
            }
        } catch (ClassNotFoundException e) {
            logger.warning("Exception loading non-default argument retriever class. Using default [" + DEFAULT_RETRIEVER.getClass().getName() + "].", e);
        } catch (IllegalAccessException e) {
            logger.warning("Exception loading non-default argument retriever class. Using default [" + DEFAULT_RETRIEVER.getClass().getName() + "].", e);
        } catch (InstantiationException e) {
            logger.warning("Exception loading non-default argument retriever class. Using default [" + DEFAULT_RETRIEVER.getClass().getName() + "].", e);
        }

        return retriever;
    }
}
