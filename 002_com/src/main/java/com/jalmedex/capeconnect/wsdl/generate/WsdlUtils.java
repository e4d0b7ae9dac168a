package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.utils.FileUtilities;
import com.orbware.jml.reflect.JMLClassLoader;
import com.orbware.jml.reflect.java2.JMLClassLoaderImpl;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Utility methods shared by the WSDL Writer classes. Methods fall into
 * two main categories:
 *
 * <P> Utility methods for managing class loaders, temporary Jar files,
 * and so forth.
 *
 * <P> Methods for acquiring the JavaBean property descriptors for a class
 * by analyzing the class using the standard JavaBean APIs, and then
 * obtaining the array of PropertyDescriptors from that BeanInfo instance.
 * Only properties that can be both read and written are returned.
 *
 */
public class WsdlUtils
{

    /**
     * Define in one place whether all xxxWriter classes put their intermediate
     * (temporary) results in the system temp directory or in the same directory
     * where the source files are located.
     *
     */
    public static final boolean USE_SYSTEM_TEMP_DIR = true;

    /**
     * Get an array of Files that can be used as the classpath for
     * dynamic loading / introspecting operations. This method
     * prepends the given File object to the list of files in the
     * java.class.path system property, followed by the jars
     * added by earlier calls.
     *
     * @param jarFile File of the jar to prepend to the system classpath
     *
     * @return array of File objects representing the system classpath
     */
    public static File[] getSystemClasspath (File jarFile )
    {
        // Result order is the new jar, then each java.class.path entry, then jars from earlier
        // calls. With classpath a.jar:b.jar, a first call with x gives [x, a, b] and a second call
        // with y gives [y, a, b, x].
        String classpath = System.getProperty("java.class.path");
        String token = File.pathSeparator;
        StringTokenizer pathTokenizer = new StringTokenizer(classpath, token, false);
        ArrayList paths = new ArrayList(10);
        while( pathTokenizer.hasMoreTokens() )
        {
            paths.add(pathTokenizer.nextToken());
        }
            int len = paths.size();
        // The list size is read before the add below, so the new jar appears only once, at index
        // 0. Moving the add above this line would also repeat it at the end.
        File[] systemClasspath = new File[len + _newClasspath.size() + 1];
        systemClasspath[0] = jarFile;
        _newClasspath.add(jarFile);
        for (int x = 1; x <= len; x++ )
        {
            systemClasspath[x] = new File((String) paths.get(x-1));
        }
        for (int x = len + 1; x < systemClasspath.length; x++ )
        {
            systemClasspath[x] = (File) _newClasspath.get(x-len-1);
        }

        return systemClasspath;
    }

    /**
     * So we don't have to keep creating class loaders
     */
    private static JMLClassLoader _classLoader = null;
    /**
     * Grows on every call to getSystemClasspath and is never cleared, so earlier jars stay for the
     * life of the class.
     */
    private static ArrayList _newClasspath = new ArrayList();

    /**
     * Initialize the class loader we'll use for introspection.
     *
     * @return JMLClassLoader object
     */
    public static JMLClassLoader getClassLoader()
    {
        // Created on the first call and reused afterwards.
        if (_classLoader == null)
        {
            _classLoader = new JMLClassLoaderImpl();
        }
        return _classLoader;
    }

    /**
     * Add a Jar file to the classpath of the introspection class loader
     *
     * @param jarFileName String name of jar file to add to the classpath
     * @param makeTempCopyOfInputFiles boolean
     * @return JMLClassLoader instance
     *
     */
    public static JMLClassLoader addJarToClasspath( String jarFileName,
                                                    boolean makeTempCopyOfInputFiles)
                                            throws IOException
    {
        // A relative name resolves against the current working directory.
        File jarFile = (new File(jarFileName)).getAbsoluteFile();
        return addJarToClasspath(jarFile, makeTempCopyOfInputFiles);
    }

    /**
     * Add a Jar file to the classpath of the introspection class loader
     *
     * @param jarFile
     * @param makeTempCopyOfInputFiles boolean
     * @return JMLClassLoader instance
     *
     */
    public static JMLClassLoader addJarToClasspath( File jarFile,
                                                        boolean makeTempCopyOfInputFiles )
                                              throws IOException
    {
        // Makes sure _classLoader is non-null before setClasspath below.
        getClassLoader();

        File newJar = jarFile;
        if (makeTempCopyOfInputFiles)
        {
            // When copying, the copy returned here, not the original, is what goes on the
            // classpath and into the list of earlier jars.
            newJar = FileUtilities.makeTempCopy(newJar, (File) null);
        }
        // System classpath
        File[] systemClasspath = getSystemClasspath(newJar);
        // Replaces the loader's whole classpath with the array just built.
        _classLoader.setClasspath(systemClasspath, null);
        return _classLoader;
    }


    /**
     * Implements some additional test to see if the argument Class
     * can be treated as a JavaBean
     *
     * @param cls
     * @return true or false
     */
    public static boolean isJavaBean (Class cls)
    {
        // True only when a class named after cls plus "BeanInfo" loads through cls's own loader.
        // Any Throwable, including the one from a null loader for bootstrap classes such as
        // String, leaves the result false.
        boolean result = false;

        // Use the ClassLoader for this Class to determine if a BeanInfo object
        // associated with this class. If not, then we know this is not a Bean
        // and the Introspector would do the same thing anyway.
        ClassLoader cl = cls.getClassLoader();

        Class beanInfo = null;
        try
        {
            beanInfo = cl.loadClass(cls.getName() + "BeanInfo");
        }
        catch (Throwable t)
        {
            // Do absolutely noting if this fails..
        }

        if (beanInfo != null)
        {
            result = true;
        }
        return result;

    }

    /**
     * Obtain the JavaBean PropertyDescriptors of the given
     * Class.
     *
     * @param cls Class
     * @return PropertyDescriptor[] array of property descriptors.
     *
     * @throws CCException
     */
    public static PropertyDescriptor[] getJavaBeanPropertyDescriptors(Class cls)
                                     throws CCException
    {
        PropertyDescriptor[] properties = null;
        try
        {
            BeanInfo beanInfo = Introspector.getBeanInfo(cls);
            if (beanInfo == null)
            {
                throw new CCException(CCErrorCodeManager.ERROR_GENERAL,
                                      "Failed to get BeanInfo for class '"
                                      + cls.getName() + "'");
            }

            // An IntrospectionException leaves properties null, which ends in the CCException at
            // the bottom.
            properties = beanInfo.getPropertyDescriptors();
        }
        catch (IntrospectionException e)
        {
            // no properties; reported as a failure below
        }

        if (properties != null)
        {
            // Those properties that are one-way are of no direct use in WSDL;
            // for example, an AccessTime property may be write-only so that the
            // last access time can be updated from the instance. However, a WSDL
            // proxy for this instance has no way of reading this value directly
            // so we need to omit any properties that can't be fully R/W.
            PropertyDescriptor[] rwProps = new PropertyDescriptor[properties.length];
            // rwProps is sized for the case where every property is kept, and pos counts the ones
            // kept so far.
            int pos = 0;
            for(int i = 0; i < properties.length; i++ )
            {
                PropertyDescriptor pd = properties[i];

                // skip the 'class' property inherited from Object
                if ("class".equals(pd.getName()))
                {
                    continue;
                }

                // see if we have read and write methods
                boolean hasRead = (pd.getReadMethod() != null);
                boolean hasWrite = (pd.getWriteMethod() != null);

                // now see if the Descriptor is an indexed type
                // if so, the indexed methods count as well
                if (pd instanceof IndexedPropertyDescriptor)
                {
                    IndexedPropertyDescriptor ipd =
                        (IndexedPropertyDescriptor) pd;

                    // needs a read and a write method, plain or indexed,
                    // to be included on the list
                    if ((hasRead ||
                         (ipd.getIndexedReadMethod() != null)) &&
                        (hasWrite ||
                             ipd.getIndexedWriteMethod() != null))
                    {
                        rwProps[pos++] = pd;
                    }
                }
                else    // not an indexed type
                {
                    // requires BOTH read and write methods
                    // to make the cut
                    if (hasRead && hasWrite)
                    {
                        rwProps[pos++] = pd;
                    }
                }
            }

            // if we ommittted properties, compact the array
            // and return a smaller one
            if (pos < properties.length)
            {
                properties = new PropertyDescriptor[pos];
                System.arraycopy(rwProps, 0, properties, 0, pos);
            }

            return properties;
        }

        // Reached only when no descriptors could be obtained.
        throw new CCException(CCErrorCodeManager.ERROR_GENERAL,
                              "Failed to get PropertyDescriptors for class '" +
                              cls.getName() + "' using JavaBean framework");
    }


} // end class WsdlUtils
