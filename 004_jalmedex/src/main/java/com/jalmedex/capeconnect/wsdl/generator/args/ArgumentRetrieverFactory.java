package com.jalmedex.capeconnect.wsdl.generator.args;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Helper factory class to load and retrieve an ArgumentRetriever instance.
 * 
 * <p>
 * To choose the retriever, set the system property
 * <code>wsdlgen.arg.retriever</code> to one of the three alternatives:
 * <ul>
 * <li><b>classinfo</b>: (default) The retriever using the CapeConnect
 * classinfo package - argument names are extracted directly from the class
 * file.</li>
 * <li><b>serp</b>: The retriever using the Serp bytecode library (<a
 * target='_new' href="http://serp.sourceforge.net">http://serp.sourceforge.net</a>).</li>
 * <li><i>class name</i>: Alternatively, you may set this system property to a
 * fully qualified class name of your own argument name retriever. It must
 * implement the interface <i>com.jalmedex.capeconnect.wsdl.generator.args.ArgumentRetriever</i>
 * and have a no-arguments constructor.</li>
 * </ul>
 */
public class ArgumentRetrieverFactory {
    /** Logger instance. */
    protected static Logger logger = LogControl
            .getLogger(ArgumentRetrieverFactory.class);

    /** Retriever used when none is configured or the configured one fails. */
    private static final ArgumentRetriever DEFAULT_RETRIEVER = new ClassInfoArgumentRetriever();

    /** System property defining Argument retriever name */
    public static final String RETRIEVER_SYS_PROP = "wsdlgen.arg.retriever";

    /**
     * The ArgumentRetriever instance to use
     */
    private static ArgumentRetriever RETRIEVER = null;

    /** Private constructor */
    private ArgumentRetrieverFactory() {
    }

    /**
     * Returns a static instance.
     * 
     * <p>
     * Altering the system property defining the type of retriever does not
     * result in a new instance.
     * </p>
     * 
     * @return The Argument Retriever instance to use.
     */
    public static ArgumentRetriever getRetriever() {
        // The first call fixes the retriever for the life of the class. createRetriever never
        // returns null, so RETRIEVER is never null after this block.
        if (null == RETRIEVER) {
            RETRIEVER = createRetriever();
            if (logger.isDebugEnabled()) {
                logger.debug("Using argument retriever: "
                        + RETRIEVER.getClass().getName());
            }
        }

        return RETRIEVER;
    }

    /**
     * Creates the ArgumentRetriever selected by the system property.
     * 
     * @return The selected retriever, or the default one if none could be
     *         created.
     */
    private static ArgumentRetriever createRetriever() {
        ArgumentRetriever retriever = null;

        // An unset property leaves retriever null, which selects the default below.
        String retrieverClassName = System.getProperty(RETRIEVER_SYS_PROP);
        if (null != retrieverClassName) {
            // The names are matched exactly and case-sensitively. "classinfo" builds a fresh
            // instance rather than reusing DEFAULT_RETRIEVER.
            if ("classinfo".equals(retrieverClassName)) {
                // default CapeConnect-based classinfo
                retriever = new ClassInfoArgumentRetriever();
            }
            else if ("serp".equals(retrieverClassName)) {
                // SERP-based retriever
                retriever = new SerpArgumentRetriever();
            }
            else {
                // User-specified retriever
                retriever = createRetriever(retrieverClassName);
            }
        }

        // Null here covers an unset property and a user class that failed to load, had the wrong
        // type or could not be instantiated.
        return (null == retriever) ? DEFAULT_RETRIEVER : retriever;
    }

    /**
     * Creates a user-defined retriever if possible.
     * 
     * @param classname The class to load - must have a no-arg constructor
     * @return The retriever, or null if it could not be created.
     */
    private static ArgumentRetriever createRetriever(String classname) {
        ArgumentRetriever retriever = null;

        try {
            // Class.forName with one argument resolves the name through the class loader of this
            // factory, not the context class loader.
            Class retrieverClass = Class.forName(classname);
            // Checked before the cast so that a class of the wrong type gives a warning and the
            // default, rather than a ClassCastException.
            if (ArgumentRetriever.class.isAssignableFrom(retrieverClass)) {
                // The class needs an accessible no-argument constructor. Otherwise newInstance
                // throws one of the exceptions caught below.
                retriever = (ArgumentRetriever) retrieverClass.newInstance();
            }
            else {
                logger.warning("Argument retriever class [" + classname
                        + "] loads but does not implement the "
                        + ArgumentRetriever.class.getName() + " interface. "
                        + "Using default ["
                        + DEFAULT_RETRIEVER.getClass().getName() + "].");
            }
        }
        catch (ClassNotFoundException e) {
            logger.warning("Exception loading non-default argument retriever class. Using default ["
                    + DEFAULT_RETRIEVER.getClass().getName() + "].", e);
        }
        catch (IllegalAccessException e) {
            logger.warning("Exception loading non-default argument retriever class. Using default ["
                    + DEFAULT_RETRIEVER.getClass().getName() + "].", e);
        }
        catch (InstantiationException e) {
            logger.warning("Exception loading non-default argument retriever class. Using default ["
                    + DEFAULT_RETRIEVER.getClass().getName() + "].", e);
        }

        // Null on every failure path; the caller substitutes the default.
        return retriever;
    }
}
