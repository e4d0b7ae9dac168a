package com.jalmedex.regex;

import com.jalmedex.utils.StringUtils;

/**
 * Factory for creating objects of type {@link Regex}.
 *
 * <p>The specific implementation may be obtained using the
 * <code>cc.regex.factory</code> system property.  If this is not set, the
 * implementation will be determined in the following order:
 *
 * <ul>
 * <li/>use the <code>java.util.regex</code> implementation.
 * <li/>else, use the Jakarta Regexp implementation.
 * <li/>else, use the Xerces <code>RegularExpression</code> implementation.
 * </ul>
 *
 * @see Regex
 */
public abstract class RegexFactory
{
	/**
	 * property name of the factory system property
	 */
	public static final String REGEX_FACTORY_PROPERTY = "cc.regex.factory";

	/**
	 * default factory classes to be used if the REGEX_FACTORY_PROPERTY is not
	 * set - will be instantiated in order given, until we successfully
	 * instantiate.
	 */
	private final static String[] DEFAULT_FACTORIES =
	    {
    		"com.jalmedex.regex.javautilregex.JavaUtilRegexFactory",
    		"com.jalmedex.regex.jakarta.JakartaRegexFactory",
    		"com.jalmedex.regex.xerces.XercesRegexFactory"
    	};

	/**
	 * singleton instantiated on first call to newInstance()
	 */
	private static RegexFactory factory;

	/**
	 * creates a new instance of the RegexFactory as per criteria explained
	 * in the class documentation.
	 */
	public static synchronized RegexFactory newInstance()
	{
		//see if user has specified factory
		if (factory == null)
		{
			// check the system property for a regular expression class
			try
			{
				// Any failure reading the property or loading or casting the named class falls
				// through silently to the defaults.
				String factoryClass = System.getProperty(REGEX_FACTORY_PROPERTY);
				if (factoryClass != null)
				{
					// The named class must extend RegexFactory and have a public no-argument
					// constructor.
					factory = (RegexFactory)Class.forName(factoryClass).
						newInstance();
				}
			}

			// no system property given - that's okay
			catch (Throwable ignore)
			{}

			// try to find a default class.
			if (factory == null)
			{
				// use the first default factory that can be instantiated
				for (int i = 0; factory == null && i < DEFAULT_FACTORIES.length; i++)
				{
					// Any Throwable skips this entry, so an absent library moves on to the next
					// one in order.
					try
					{
						factory =
							(RegexFactory)Class.forName(
								DEFAULT_FACTORIES[i]).newInstance();
					}
					catch (Throwable e)
					{}
				}
			}
			
			// Reached only if no candidate loaded; an unchecked Error means callers need no throws
			// clause.
			if (factory == null)
				throw new Error("failed to create default RegexFactory from " +
					"default class list " + StringUtils.getStringList(
					DEFAULT_FACTORIES, ","));
		}

		// The same instance is returned on every later call; synchronized keeps two threads from
		// creating two.
		return factory;
	}

	/**
	 * create a new regex implementation
	 *
	 * @param pattern pattern string to match
	 * @param options combination of Regex constants such as CASE_INSENSITIVE and MULTILINE.
	 * @throws RegexException if the pattern cannot be compiled.
	 */
	public abstract Regex createRegex(String pattern, int options)
		throws RegexException;
}
