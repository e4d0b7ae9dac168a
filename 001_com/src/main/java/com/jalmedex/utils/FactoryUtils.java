package com.jalmedex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Creates new object instances either given class or interface-based
 * property location.
 *
 */
public class FactoryUtils
{
    /**
     * Create an instance of a class based on the property name.
     * The class is the default class param,
     * unless it is overriden by a system property or from a text resource, both of which have
     * the same name as the property name parameter.
     * The search order for the class is as follows:
     * <ol><li>System property
     *     <li>Thread context classloader, META-INF location, then the plain property name
     *     <li>Class classloader, META-INF location, then the plain property name
     * </ol>
     * @param propName Property name that is a key for the System properties,
     *               and the resource location for the text file.
     *
     * @param defaultClass Fall back value, only used if other locations
     * cannot be found. May be null.
     *
     * @param params Parameters for the class constructor. May be null. May
     *               contain <code>null</code> entries.
     *
     * @return the new instance, or null if no class name could be resolved.
     *         Null is returned only if the default class is null
     *         and if one cannot be found from the other search locations.
     *
     * @throws Exception if a class cannot be loaded or if the class cannot be found
     *                   or if a class instance does not have an appropriate constructor.
     */
    public static Object newInstance(String propName,
                                     String defaultClass,
                                     Object[] params) throws Exception
    {
        String className = getClassName(propName, defaultClass);

        // With no property, resource or default, null is returned instead of trying to load a
        // class.
        if (className == null) return null;

        return ClassUtils.createInstance(null, className, params);
    }

    /**
     * Create an instance with no params.
     * @see #newInstance(String, String, Object[])
     */
    public static Object newInstance(String propName, String defaultClass) throws Exception
    {
        String className = getClassName(propName, defaultClass);

        if (className == null) return null;

        return ClassUtils.createInstance(className);

    }


    /**
     * Resolve the class name for a particular property.
     * This may be null, unless the default class provides the answer.
     *
     * The search order is as follows:
     * <ol>
     * <li>System property value associated with the property name
     * <li>First line of the resource "META-INF/" + property name, or the property name itself,
     *     found by the Thread's context ClassLoader.
     * <li>The same resources found by the classloader for this class.
     * <li>The default class.
     * </ol>
     * @return the class or interface name to be instantiated for this property.
     */
    public static String getClassName(String propName, String defaultClass) throws Exception
    {
        // A system property wins even when a resource is present.
        String className = System.getProperty(propName);

        if (className == null)
        {
            // Look for a Jar-local implementation
            ClassLoader[] loader =
                {
                    Thread.currentThread().getContextClassLoader(),
                    FactoryUtils.class.getClassLoader()
                };

            InputStream is = null;
            String metaInf = "META-INF/" + propName;
            // The loop stops at the first loader that finds either resource. For each loader, the
            // META-INF name is tried before the plain name.
            for (int i=0; is==null && i<loader.length; i++)
            {
                is = loader[i].getResourceAsStream(metaInf);

                // Allow for files that do not depend on the classloader hierarchy.
                if (is == null)
                {
                    is = loader[i].getResourceAsStream(propName);
                }
            }

            if (is!=null)
            {
                // InputStreamReader without a charset decodes with the platform default.
                BufferedReader bin = new BufferedReader(new InputStreamReader(is));

                try
                {
                    // Only the first line is used, trimmed of surrounding whitespace. An empty
                    // resource gives null and falls back to the default class.
                    className = bin.readLine();
                    if (className != null) className = className.trim();
                }
                catch (IOException e)
                {
                    // A read error is not propagated; the default class is used instead.
                    className = null;
                }

                // Close errors are ignored so they cannot replace an already resolved name.
                try { is.close();} catch (Exception e) {}
            }

        }

        if (className == null) className = defaultClass;

        return className;

    }
}
