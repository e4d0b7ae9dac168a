package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ExceptionDataTypeIdentifier;
import com.jalmedex.utils.FileUtils;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Provides some WSDL generation utility methods for determining what types are
 * supported, getting class list, and adding jars to the classpath.
 *
 */
public class WsdlUtils {

    /**
     * Flag indicating whether to use the system temp directory when creating any
     * temp files (eg, for the WSDL itself and/or any temp copies of jar files
     * added to the classpath).
     */
    public static final boolean USE_SYSTEM_TEMP_DIR = true;

    /**
     * Keys are matched exactly: isStandardType and getSchemaNameForStandardType find only these
     * exact Class objects, not their subclasses.
     */
    private static final Map standardTypes = new HashMap();
    /**
     * Keys here are base types: getStandardCollectionType matches any subtype by assignability,
     * but getSchemaNameForCollectionType still needs the exact key.
     */
    private static final Map collectionTypes = new HashMap();
    
    /**
     * Replaced by every addJarToClasspath call, so callers holding an earlier loader keep the old
     * classpath.
     */
    private static URLClassLoader _classLoader = null;
    /**
     * Grows by one entry on every getSystemClasspath call and is never cleared, so each jar added
     * stays in all later class loaders.
     */
    private static ArrayList _newClasspath = new ArrayList();

    /**
     * Each Class is loaded once in the static initializer below; all of them start null, so every
     * lookup there runs.
     */
    static Class inetAddressClass = null;
    static Class characterClass = null;
    static Class throwableClass = null;
    static Class exceptionClass = null;
    static Class errorClass = null;
    static Class runtimeExceptionClass = null;
    static Class remoteExceptionClass = null;
    static Class documentClass = null;
    static Class elementClass = null;
    static Class propertiesClass = null;
    static Class setClass = null;
    static Class listClass = null;
    static Class mapClass = null;
    static Class mapEntryClass = null;
    static Class sunSetClass = null;
    static Class sunListClass = null;
    static Class sunMapClass = null;
    static Class sunMapEntryClass = null;

    // Mapping from supported data types to their corresponding Schema element names
    static {
        // If any class named in this block cannot be loaded, classForName throws
        // NoClassDefFoundError and WsdlUtils fails to initialize as a whole.
        standardTypes.put(
            (inetAddressClass == null ? (inetAddressClass = classForName("java.net.InetAddress")) : inetAddressClass),
                    "InetAddress");
        standardTypes.put(
            (characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass),
                    "char");
        // The primitive needs its own entry because char.class and Character.class are different
        // keys.
        standardTypes.put(char.class, "char");

        // All of the throwable types below share the single schema name "Error".
        standardTypes.put(
            (throwableClass == null ? (throwableClass = classForName("java.lang.Throwable")) : throwableClass),
                    "Error");
        standardTypes.put(
            (exceptionClass == null ? (exceptionClass = classForName("java.lang.Exception")) : exceptionClass),
                    "Error");
        standardTypes.put(
            (errorClass == null ? (errorClass = classForName("java.lang.Error")) : errorClass),
                    "Error");
        standardTypes.put(
            (runtimeExceptionClass == null ? (runtimeExceptionClass = classForName("java.lang.RuntimeException")) : runtimeExceptionClass),
                    "Error");
        standardTypes.put(
            (remoteExceptionClass == null ? (remoteExceptionClass = classForName("java.rmi.RemoteException")) : remoteExceptionClass),
                    "Error");

        standardTypes.put(
            (documentClass == null ? (documentClass = classForName("org.w3c.dom.Document")) : documentClass),
                    "DOMDocument");
        standardTypes.put(
            (elementClass == null ? (elementClass = classForName("org.w3c.dom.Element")) : elementClass),
                    "DOMElement");

        collectionTypes.put(
            (propertiesClass == null ? (propertiesClass = classForName("java.util.Properties")) : propertiesClass),
                    "PropertyList");
        collectionTypes.put(
            (setClass == null ? (setClass = classForName("java.util.Set")) : setClass),
                    "Set");
        collectionTypes.put(
            (listClass == null ? (listClass = classForName("java.util.List")) : listClass),
                    "List");
        collectionTypes.put(
            (mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass),
                    "Map");
        collectionTypes.put(
            (mapEntryClass == null ? (mapEntryClass = classForName("java.util.Map$Entry")) : mapEntryClass),
                    "KeyValuePair");
        collectionTypes.put(
            (sunSetClass == null ? (sunSetClass = classForName("com.sun.java.util.collections.Set")) : sunSetClass),
                    "Set");
        collectionTypes.put(
            (sunListClass == null ? (sunListClass = classForName("com.sun.java.util.collections.List")) : sunListClass),
                    "List");
        collectionTypes.put(
            (sunMapClass == null ? (sunMapClass = classForName("com.sun.java.util.collections.Map")) : sunMapClass),
                    "Map");
        collectionTypes.put(
            (sunMapEntryClass == null ? (sunMapEntryClass = classForName("com.sun.java.util.collections.Map$Entry")) : sunMapEntryClass),
                    "KeyValuePair");
    }

    /**
     * Return whether the specified data type is a simple type that the WSDL builder
     * handles internally.
     *
     * @param dataType the data type to check
     * @return <code>true</code> if the data type is standard type
     */
    public static boolean isStandardType(Class dataType) {
        boolean standard = standardTypes.containsKey(dataType);
        // An exception type outside the map counts as standard only when
        // ExceptionDataTypeIdentifier does not report it as extendable.
        if ( !standard && ExceptionDataTypeIdentifier.isExceptionType(dataType) ) {
        	// Don't treat 'custom' (ie, user defined) exceptions as standard error types
        	return !ExceptionDataTypeIdentifier.isExtendableExceptionClass(dataType);
        }
        return standard;
    }

    /**
     * Returns the corresponding schema definition type name for the specified
     * 'standard' data type.
     *
     * @param dataType the data type
     * @return the corresponding schema definition type name for the specified
     *         'standard' data type
     */
    public static String getSchemaNameForStandardType(Class dataType) {
        return (String) standardTypes.get(dataType);
    }

    /**
     * Returns whether or not the specified data type is a standard 'collection'
     * type that the WSDL Generator can handle internally.
     *
     * @param dataType the data type
     * @return <code>true</code> if the data type is a supported collection type
     */
    public static boolean isStandardCollectionType(Class dataType) {
        return getStandardCollectionType(dataType) != null;
    }

    /**
     * Gets the base standard 'collection' data type that is assignable from the
     * specified data type.
     *
     * @param dataType the data type
     * @return the standard 'collection' data type
     */
    public static Class getStandardCollectionType(Class dataType) {
        // HashMap iteration order is unspecified, so a type matching several keys gets the most
        // specific of them. For example, Properties is assignable to both the Properties key and
        // the Map key, and the Properties key is chosen.
        Set keys = collectionTypes.keySet();
        Iterator i = keys.iterator();
        boolean found = false;
        Class dt = null;
        Class best = null;
        while ( i.hasNext() ) {
            dt = (Class) i.next();
            found = dt.isAssignableFrom(dataType);
            if ( found && (best == null || best.isAssignableFrom(dt)) ) {
                best = dt;
            }
        }
        return best;
    }

    /**
     * Returns the corresponding schema definition type name for the specified
     * 'standard' collection data type.
     *
     * @param dataType the data type
     * @return the corresponding schema definition type name for the specified
     *         'standard' collection data type
     */
    public static String getSchemaNameForCollectionType(Class dataType) {
        // The argument must be one of the map keys, such as List rather than ArrayList. Pass the
        // result of getStandardCollectionType here.
        return (String) collectionTypes.get(dataType);
    }

    /**
     * Gets the full array of files currently in the system classpath, and
     * prepends the new jar to be added to it.
     *
     * @param newJar the new jar to add to the front of the classpath
     * @return an array of files in the current system classpath including the
     * new jar prepended to it
     */
    public static File[] getSystemClasspath( File newJar ) {
        String cp = System.getProperty("java.class.path");
        String token = File.pathSeparator;
        // StringTokenizer skips empty segments, so "a::b" yields two entries.
        StringTokenizer tok = new StringTokenizer(cp, token, false);
        ArrayList paths = new ArrayList(10);
        while ( tok.hasMoreTokens() ) {
            paths.add(tok.nextToken());
        }
        int len = paths.size();

        // Sized before newJar is recorded: one slot for newJar, one for each classpath entry, and
        // one for each jar added earlier. With 3 entries and no earlier jars, the array holds
        // 3+0+1 = 4 files.
        File[] files = new File[len+_newClasspath.size()+1];
        // Prepend the new jar to the current system classpath
        files[0] = newJar;
        // This query also records newJar, so calling it changes what later calls return.
        _newClasspath.add(newJar);

        for (int x=1; x<=len; x++) {
            files[x] = new File((String)paths.get(x-1));
        }
        for (int x=len+1; x<files.length; x++) {
            files[x] = (File)_newClasspath.get(x-len-1);
        }
        return files;
    }

    /**
     * Get the current class loader, creating an empty one if none exists yet.
     *
     * @return the current class loader
     */
    public static URLClassLoader getClassLoader() {
        if ( _classLoader == null ) {
            // The no-argument parent is the system class loader, so this placeholder resolves
            // everything from the application classpath.
            _classLoader = new URLClassLoader(new URL[0]);
        }
        return _classLoader;
    }

    /**
     * Add the specified jar file to the service's classpath, and create a new
     * class loader that has it as having higher precedence than any
     * other jars already included in the classpath.<br>
     * If the <code>makeTempCopyOfInputFiles</code> flag is set, a temporary copy
     * of the jar is added instead of the jar itself.
     *
     * @param jarFileName the name of the jar file to be added
     * @param makeTempCopyOfInputFiles flag indicating whether to add a temp copy
     * of the jar to the classpath, rather than the real thing.
     * @return the class loader to use for loading classes for introspection
     * @throws IOException
     */
    public static URLClassLoader addJarToClasspath(String jarFileName, boolean makeTempCopyOfInputFiles)
            throws IOException
    {
        // A relative name is resolved against the current working directory.
        File jarFile = new File(jarFileName).getAbsoluteFile();
        return addJarToClasspath(jarFile, makeTempCopyOfInputFiles);
    }

    /**
     * Add the specified jar file to the service's classpath, and create a new
     * class loader that has it as having higher precedence than any
     * other jars already included in the classpath.<br>
     * If the <code>makeTempCopyOfInputFiles</code> flag is set, a temporary copy
     * of the jar is added instead of the jar itself.
     *
     * @param jarFile the jar file to be added
     * @param makeTempCopyOfInputFiles flag indicating whether to add a temp copy
     * of the jar to the classpath, rather than the real thing.
     * @return the class loader to use for loading classes for introspection
     * @throws IOException
     */
    public static URLClassLoader addJarToClasspath(File jarFile, boolean makeTempCopyOfInputFiles)
            throws IOException
    {
        // Ensure a current classloader exists
        getClassLoader();
        File newJar = jarFile;

        // Optionally create a temp copy of the input jar file and use it instead
        if ( makeTempCopyOfInputFiles ) {
            // Reset to use temp copy
            newJar = FileUtils.makeTempCopy(newJar, (File) null);
        }
        // Use the (possibly temp) file in the classloader, and leave the real jar file
        // untouched.
        File[] classpath = getSystemClasspath(newJar);

        URL[] urls = new URL[classpath.length];
        for (int x=0; x < classpath.length; x++) {
            // URLClassLoader treats a URL ending in "/" as a directory and any other URL as a jar,
            // so the trailing slash must be kept for directories.
            if ( classpath[x].isDirectory() ) {
                urls[x] = new URL("file:///" + classpath[x].getAbsolutePath() + "/");
            } else {
                urls[x] = new URL("file:///" + classpath[x].getAbsolutePath());
            }
        }
        // The parent is null, so classes come only from these URLs and the bootstrap loader. Each
        // call yields new Class objects that are distinct from those loaded by earlier loaders.
        _classLoader = new URLClassLoader(urls, null);
        return _classLoader;
    }

    /**
     * Return whether the specified class is a JavaBean by checking the for a
     * <b>BeanInfo</b> class for it.
     * @param dataType the class
     * @return <code>true</code> if the class is a JavaBean
     */
    public static boolean isJavaBean(Class dataType) {
        // Bootstrap classes return a null loader; the resulting NullPointerException is caught
        // below and the method reports false.
        ClassLoader cl = dataType.getClassLoader();
        Class beanInfo = null;
        try {
            // Only a class named exactly <name>BeanInfo, visible to the type's own loader, counts
            // as a bean marker. Any failure to load it means false.
            beanInfo = cl.loadClass(dataType.getName() + "BeanInfo");
        } catch (Throwable t) {} // ignore
        return beanInfo != null;
    }

    /**
     * Get an array of <b>PropertyDescriptor</b> objects for the specified class
     * using the JavaBean framework.
     * @param dataType the class
     * @return an array of properties
     * @throws WsdlGenException
     */
    public static PropertyDescriptor[] getJavaBeanPropertyDescriptors(Class dataType)
            throws WsdlGenException
    {
        PropertyDescriptor[] props = null;

        // Use the JavaBean framework to get all the properties defined by
        // 'getXXX' and 'setXXX' methods
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(dataType);
            if ( beanInfo == null ) {
                throw new WsdlGenException("Failed to get BeanInfo for class \'" + dataType.getName() + "\'");
            }
            props = beanInfo.getPropertyDescriptors();
        } catch (IntrospectionException e) {
            // ignored; reported below as missing PropertyDescriptors
        }
        // A swallowed IntrospectionException ends here, reported as missing descriptors.
        if ( props == null ) {
            throw new WsdlGenException("Failed to get PropertyDescriptors for class \'" + dataType.getName() + "\' using JavaBean framework");
        }

        // Sized for the worst case, where every property is kept; trimmed below.
        PropertyDescriptor[] rwProps = new PropertyDescriptor[props.length];
        int pos = 0;
        PropertyDescriptor pd = null;
        boolean hasRead = false;
        boolean hasWrite = false;
        for (int i=0; i < props.length; i++) {
            pd = props[i];
            // ignore 'class' properties
            if ( "class".equals(pd.getName()) == false ) {
                hasRead = false;
                hasWrite = false;
                hasRead = pd.getReadMethod() != null;
                hasWrite = pd.getWriteMethod() != null;
                if ( pd instanceof IndexedPropertyDescriptor ) {
                    // Treat indexed properties specially
                    IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor)pd;
                    // An indexed property is kept when it has some read access (plain or indexed)
                    // and some write access (plain or indexed).
                    if ( hasRead || ipd.getIndexedReadMethod() != null ) {
                        if ( hasWrite || ipd.getIndexedWriteMethod() != null ) {
                            // Full 'indexed' property
                            rwProps[pos++] = pd;
                        }
                    }
                } else {
                    // 'normal' property
                    if ( hasRead && hasWrite ) {
                        rwProps[pos++] = pd;
                    }
                }
            }
        }

        // Copy over to array of only read/write props
        if ( pos < props.length ) {
            props = new PropertyDescriptor[pos];
            System.arraycopy(rwProps,0,props,0,pos);
        }
        return props;

    }

    /**
     * The method <code>classForName</code> does not throw <code>ClassNotFoundException</code>.
     * Helper for static initializer to initialize internal map.
     */
    static Class classForName( String className ) {
        // Turns the checked ClassNotFoundException into an Error so the static initializer can
        // call this without a try block.
        try {
            return Class.forName( className );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage( ) );
        }
    }

}
