/*
 * Picks and caches one factory that compiles XML Schema patterns into XsdRegex matchers. On the
 * first newInstance call it tries the class named by the system property, then each default class
 * in list order. Each default class fails in its static initializer when its engine is absent, so
 * loading it throws and the next one is tried. Later calls return the cached factory, and the
 * method is synchronized so concurrent first calls build only one. If every candidate fails, a
 * RuntimeException lists the defaults.
 */
package com.jalmedex.serialization.schema.regex;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;

public abstract class XsdRegexFactory
{
	//
	// Constants
	//
	public static final String FACTORY_PROPERTY = "cc.xsdregex.factory";

	private static final Logger logger = LogControl.getLogger(XsdRegexFactory.class);

	private static final String[] DEFAULT_HELPER_CLASSES = {
		"com.jalmedex.serialization.schema.regex.jdk14.Jdk14XsdRegexFactory",
		"com.jalmedex.serialization.schema.regex.xerces.XercesXsdRegexFactory",
		"com.jalmedex.serialization.schema.regex.jakarta.JakartaXsdRegexFactory",
	};

	/**
	 * The singleton instance of this helper class
	 */
	private static XsdRegexFactory instance;
		
	static Class xsdRegexFactoryClass;

	/**
	 * Obtain the singleton instance of this class.
	 */
	public static final synchronized XsdRegexFactory newInstance()
	{
		// Built once; later calls skip the whole search.
		if (instance == null) {
			// Tried first; if loading fails, only a warning is logged and the defaults are still
			// tried.
			String factoryClass = System.getProperty(FACTORY_PROPERTY);
			if (factoryClass != null) {
				try {
					// Class.forName runs the class's static initializer, so an absent engine shows
					// up here as a thrown error.
					instance = (XsdRegexFactory)Class.forName(factoryClass).newInstance();
				}
				catch (Throwable t) {
					logger.warning("failed to create XsdRegexFactory class "
								   + factoryClass + ": " + t.getClass().getName() + ": " + t.getMessage());
				}
			}
			// Stops at the first default that loads, so list order sets the preference.
			for (int i = 0; instance == null && i < DEFAULT_HELPER_CLASSES.length; i++) {
				try {
					instance = (XsdRegexFactory)Class.forName(DEFAULT_HELPER_CLASSES[i]).newInstance();
				}
				catch (Throwable t) {
					// try the next default factory
				}
			}
			// Reached only when the property class and every default failed.
			if (instance == null) {
				throw new RuntimeException("failed to create XsdRegexFactory class"
										   + " from default list "
										   + StringUtils.getStringList(DEFAULT_HELPER_CLASSES, ","));
			}
		}
		return instance;
	}
	
	/**
	 * Creates a new regex matcher that will be used to check strings against the given
	 * Xml Schema regex pattern.
	 */
	public abstract XsdRegex createRegex(String pattern) throws XsdRegexException;
	
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
