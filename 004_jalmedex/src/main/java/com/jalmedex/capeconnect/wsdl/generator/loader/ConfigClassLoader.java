package com.jalmedex.capeconnect.wsdl.generator.loader;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The ConfigClassLoader creates ConfigClassFinders so that i may determine
 * which classes exist in a given directory or jar.  It also
 * finds the classes in the given locations and allows you to
 * access their methods, constructors, etc.
 */
public class ConfigClassLoader
    extends URLClassLoader
{
    private static String MODULE = "ConfigClassLoader";
    protected static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Used only in ParseException messages to show the expected signature format.
     */
    private static final String JAVADOC_FORMAT = "className#methodName(className1, className2, ...)";

    /**
     * Read once when the class initializes; temporary copies of jar files are written here.
     */
    private static final File TEMP_DIR = new File(System.getProperty("java.io.tmpdir"));

    /**
     * methods excluded from the list of constructors, methods, etc. because
     * they are methods that are on EVERY single class (ie.clinit, hashCode, main, wait, etc.).
     * They are stored in the form #[methodname][:paramType,paramType2,...] Note that
     * there are other methods that cannot be excluded with this means such as wsdl access
     * points (which are "public [paramTypes] [methodname]" whereas these values usually were
     * "private|protected|public? [paramTypes] [methodname]").
     */
    protected static final Set excludedMethods = new HashSet( );

    static
    {
        // Class.getName gives "[Ljava.lang.String;" for String[], so only main(String[]) matches
        // this entry.
        excludedMethods.add("#main:[Ljava.lang.String;");
        // The ":*" suffix matches every overload of the named method, whatever its parameters.
        excludedMethods.add("#wait:*");

        // Only equals(Object) is excluded; an overload such as equals(Foo) is still listed.
        excludedMethods.add("#equals:java.lang.Object");
        excludedMethods.add("#hashCode");
        excludedMethods.add("#notify");
        excludedMethods.add("#notifyAll");
        excludedMethods.add("#toString");
        excludedMethods.add("#clone");
        excludedMethods.add("#finalize");
        excludedMethods.add("#getClass");


        excludedMethods.add("#ejbActivate:*");
        excludedMethods.add("#ejbCreate:*");
        excludedMethods.add("#ejbPostCreate:*");
        excludedMethods.add("#ejbPassivate:*");
        excludedMethods.add("#ejbRemove:*");

        excludedMethods.add("#setSessionContext:javax.ejb.SessionContext");
        excludedMethods.add("#getEJBHome:*");
        excludedMethods.add("#getPrimaryKey:*");
        excludedMethods.add("#remove:*");
        excludedMethods.add("#getHandle:*");
        excludedMethods.add("#isIdentical:javax.ejb.EJBObject");

        // only the parameterless versions of these are excluded
        excludedMethods.add("#setSessionContext");
        // A bare "#name" entry is checked first in isMethodExcluded, so it matches every overload
        // of that name.
        excludedMethods.add("#unsetSessionContext");
    }

    private static Map primitiveClasses;
    private static Map primitiveLoaderArrays;
    private static Map primitiveJavaArrays;

    static
    {
        // loadClass cannot load primitive names such as "int", so getClass looks them up in this
        // table instead.
        Map temp = new HashMap(9);
        temp.put("boolean", boolean.class);
        temp.put("byte", byte.class);
        temp.put("char", char.class);
        temp.put("double", double.class);
        temp.put("float", float.class);
        temp.put("int", int.class);
        temp.put("long", long.class);
        temp.put("short", short.class);
        primitiveClasses = Collections.unmodifiableMap(temp);

        // Maps a Java primitive name to its JVM array code, as in "int[]" becoming "[I". The map
        // below is the exact inverse and is used by toJavaName.
        Map temp1 = new HashMap(9);
        temp1.put("boolean", "Z");
        temp1.put("byte", "B");
        temp1.put("char", "C");
        temp1.put("double", "D");
        temp1.put("float", "F");
        temp1.put("int", "I");
        temp1.put("long", "J");
        temp1.put("short", "S");
        primitiveLoaderArrays = Collections.unmodifiableMap(temp1);

        temp1 = new HashMap(9);
        temp1.put("Z", "boolean");
        temp1.put("B", "byte");
        temp1.put("C", "char");
        temp1.put("D", "double");
        temp1.put("F", "float");
        temp1.put("I", "int");
        temp1.put("J", "long");
        temp1.put("S", "short");
        primitiveJavaArrays = Collections.unmodifiableMap(temp1);
    }

    /**
     * Stores the ConfigClassFinders that have been created with this
     * ConfigClassLoader.  The Map has Files as keys and corresponding
     * ConfigClassFinders as values.
     */
    private Map finders = new HashMap( );

    /**
     * Stores the required files added.
     */
    private Set required = new HashSet( );

    /**
     * Set if a ConfigClassLoader should make a temporary copy
     * of each file that is added.
     */
    private boolean useTempFiles;


    /**
     * Constructs a new ConfigClassLoader with no parent
     * classloader to defer to.
     *
     * @param   useTempFiles whether or not to make a temportary
     *          copy of files that are passed in.
     */
    public ConfigClassLoader( boolean useTempFiles )
    {
        // The search path starts empty; add() appends a URL for each file that is registered.
        super(new URL[0]);

        setUseTempFiles(useTempFiles);
    }

    /**
     * Constructs a new ConfigClassLoader with the given parent
     * classloader to defer to.
     *
     * @param   parent  the parent class loader.
     * @param   useTempFiles whether or not to make a temportary
     *          copy of files that are passed in.
     */
    public ConfigClassLoader( ClassLoader parent, boolean useTempFiles )
    {
        super(new URL[0], parent);

        setUseTempFiles(useTempFiles);
    }

    /**
     * Set if a ConfigClassLoader should make a temporary copy
     * of each file that is added.
     *
     * @param   useTempFiles whether or not to make a temportary
     *          copy of files that are passed in.
     */
    public void setUseTempFiles( boolean useTempFiles )
    {
        this.useTempFiles = useTempFiles;
    }

    /**
     * Returns true if a ConfigClassLoader should make a temporary copy
     * of each file that is added.
     */
    public boolean useTempFiles( )
    {
        return useTempFiles;
    }

    /**
     * Returns the Files that this ConfigClassLoader knows
     * about installed by getting the file from each of
     * the ConfigClassFinders.
     *
     * @return array of files added
     */
    public File[] getFiles( )
    {
        // Order follows HashMap iteration and is unspecified.
        ConfigClassFinder [] finders = getFinders( );
        File [] files;

        if (finders == null)
        {
            files = null;
        }
        else
        {
            files = new File[finders.length];

            for (int i=0; i<files.length; i++)
            {
                files[i] = finders[i].getFile( );
            }
        }

        return files;
    }

    /**
     * Gets a list of required files.
     */
    public File[] getRequired( )
    {
        // Order follows HashSet iteration and is unspecified.
        File [] files = new File[required.size( )];

        required.toArray(files);

        return files;
    }

    /**
     * Returns the ConfigClassFinders that this ConfigClassLoader
     * knows about.
     *
     * @return the finders on the ConfigClassLoader.
     */
    public ConfigClassFinder [] getFinders( )
    {
        // get the finders as a Collection
        Collection finderCol = finders.values( );

        // convert the collection into an array
        ConfigClassFinder [] finderList = new ConfigClassFinder[finderCol.size( )];

        finderCol.toArray(finderList);

        return finderList;
    }

    /**
     * This method returns the ConfigClassFinder that contains
     * information on the constructors, methods and fields found
     * in the given file (or suggested directory).
     *
     * @param   file is the jarfile or directory where classes may be found.
     *
     * @return  the ConfigClassFinder that can be used to
     *          search for methods, constructors, etc. on the
     *          classes in the given File.
     *
     * @exception   ConfigClassFinderException when the file cannot be
     *                  found or its classes cannot be loaded.
     */
    public ConfigClassFinder getConfigClassFinder(File file)
        throws ConfigClassFinderException
    {
        // A missing file is rejected before any URL is added for it.
        if (!file.exists( ))
        {
            throw new ConfigClassFinderException("while getting the ConfigClassFinder",
                new FileNotFoundException(file.getAbsolutePath( ) + " cannot be found"));
        }

        // Cached by File, so two spellings of one path create two finders and add the URL twice.
        ConfigClassFinder finder = (ConfigClassFinder)finders.get(file);

        if (finder == null)
        {
            // The URL must be on the search path before the finder is built, because the finder's
            // constructor loads the classes through this loader.
            add(file);

            // Anything that is not a directory is treated as a jar.
            finder = file.isDirectory( ) ? (ConfigClassFinder)new DirClassFinder(this, file)
                                         : (ConfigClassFinder)new JarClassFinder(this, file);

            // The finder is cached only after it was built without error; after a failure the URL
            // stays on the search path and nothing is cached.
            finders.put(file, finder);
        }

        return finder;
    }

    /**
     * This method returns the EjbClassFinder that contains
     * the same information as an ordinary ConfigClassFinder
     * with the exception of the EJB Class Interfaces that
     * are filtered.
     *
     * @param   file is the jarfile or directory where classes may be found.
     *
     * @return  the EjbClassFinder that can be used to
     *          search for methods, constructors, etc. on the
     *          classes in the given File, excluding any methods on the Stubs.
     *
     * @exception   ConfigClassFinderException when the classes
     *                  cannot be loaded.
     */
    public EjbClassFinder getEjbClassFinder(File file)
        throws ConfigClassFinderException
    {
        // If a finder of another type is already cached for this file, the cast throws
        // ClassCastException.
        EjbClassFinder finder = (EjbClassFinder)finders.get(file);

        if (finder == null)
        {
            add(file);

            finder = new EjbClassFinder( this, file );

            finders.put(file, finder);
        }

        return finder;
    }

    /**
     * This method removes the given ConfigClassFinder from the
     * ConfigClassLoader.
     */
    public ConfigClassFinder removeFinder(File file)
    {
        // Only the cache entry is dropped; URLClassLoader cannot remove a URL, so classes remain
        // loadable from the file.
        return (ConfigClassFinder)finders.remove(file);
    }

    /**
     * Adds the given file to the list of required jarfiles and
     * directories.  Adding this file marks the ConfigClassLoader
     * as using the file for loading classes for use within the
     * ClassLoader.
     *
     * @param file the file to add to the ConfigClassLoader.
     *
     * @exception ConfigClassFinderException if the file cannot be
     * added for any reason.
     */
    public void addRequired(File file)
        throws ConfigClassFinderException
    {
        // The file is added first, so a failure leaves the required set unchanged.
        add(file);

        required.add(file);
    }

    /**
     * Uses the file to create a URL and then adds the URL as
     * a URL to the search path for this ConfigClassLoader.
     *
     * @param   file    is the file to add to the search path.
     *                  The file should either be a jarfile or a directory.
     */
    protected void add(File file)
        throws ConfigClassFinderException
    {
        addURL(createUrl(file));
    }

    /**
     * Creates a URL for the given file.
     *
     * @param   file    the file to use for creating the URL.
     * @return  the URL that points to the given file.
     */
    protected URL createUrl(File file)
        throws ConfigClassFinderException
    {
        URL url = null;

        try
        {
            // Only regular files are copied; directories are always used in place. The copy is
            // deleted at normal JVM exit.
            if (file.isFile( ) && useTempFiles( ))
            {
                file = FileUtils.makeTempCopy(file, TEMP_DIR);
                file.deleteOnExit( );
            }

            String urlstring = "file:///" + file.getAbsolutePath( );

            if (file.isDirectory( ))
            {
                urlstring += '/';
            }

            url = new URL(urlstring);
        }
        catch (IOException exc)
        {
            throw new ConfigClassFinderException("while creating the url", exc);
        }

        return url;
    }

    /**
     * This method will find the Class for the String representation
     * of a class.  This is useful because classes which the given
     * classloader may not have access to will not be loaded by
     * the classloader.  Note that class names should be specified
     * in their normal form for this method except for two obvious
     * cases:
     * <ol>
     *  <li>Arrays - array class names should be specified in the format that
     *      Class#getName( ) returns.  This means that each dimension of the
     *      array should be prefixed by a '[' and a number may follow each.</li>
     *  <li>Primitives - primitive classes can use the classloader and may
     *      be retrieved using the Class.forName( ) method or similar methods.
     *      However, they will not appear using the Class#getName( ) and thus
     *      any use of Class#getName( ) should be avoided (if possible). More
     *      precisely, class names should be stored in an internal format and
     *      then converted into a useful output (such as using pretty names
     *      instead of Class#getName( ) values).  However, you should allow
     *      the end-user to enter in JVM readable class names for use internally
     *      (where primitives can be entered in by java.lang.Class names).</li>
     * </ol>
     *
     * @param name is the fully-qualified name of the class to
     *          parse and compile.
     * @return  the class.
     * @exception   ClassNotFoundException if thrown when trying to load the class.
     */
    public Class getClass(String name)
        throws ClassNotFoundException
    {
        // Array names are converted before the table lookup, so only bare primitive names such as
        // "int" are found in the table, while "int[]" is loaded as "[I".
        name = toLoaderName(name);

        // primitives are looked up in the table instead of being loaded
        Class primitive = (Class)primitiveClasses.get(name);

        // Class.forName accepts array descriptor names; the false flag loads the class through
        // this loader without running its static initializers.
        return (primitive == null) ? Class.forName(name, false, this) : primitive;
    }

    /**
     * Gets the Method for the method name with the given parameter signature.
     * The signature should be specified as a javadoc link, such as:
     * <blockquote>
     *      [Class name]#[method name]([first param class name], [second param class name][, ...])
     * </blockquote>
     */
    public Method getMethod(String signature)
        throws ClassNotFoundException, NoSuchMethodException, ParseException
    {
        // grab the index of the final parenthesis (should be the last character)
        int closingParn = signature.length( ) - 1;

        // A valid input looks like "java.lang.String#indexOf(int, int)", and its last character
        // must be ')'.
        if (signature.charAt(closingParn) != ')')
        {
            throw new ParseException("Cannot parse " + signature +
                    ", (can't find the ) character)" +
                    "signatures should be in javadoc format (i.e. " +
                    JAVADOC_FORMAT, closingParn);
        }

        // grab the index of the '#' character
        int hash = signature.indexOf('#');

        if (hash == -1)
        {
            throw new ParseException("Cannot parse " + signature +
                    ", (can't find the # character)" +
                    "signatures should be in javadoc format (i.e. " +
                    JAVADOC_FORMAT, hash);
        }

        Class cls = getClass(signature.substring(0, hash));

        if (cls == null) return null;

        // the first parenthesis should come after the '#' character.
        // if one isn't there, it is formatted improperly and we
        // throw an exception as the String cannot be parsed.
        int openingParn = signature.indexOf('(', hash+1);

        // The search starts after '#', so a '(' in the class part is not taken as the opening
        // parenthesis.
        if (openingParn == -1)
        {
            throw new ParseException("Cannot parse " + signature +
                    ", (can't find the ( character)" +
                    "signatures should be in javadoc format (i.e. " +
                    JAVADOC_FORMAT, hash);
        }

        String methodname = signature.substring(hash+1, openingParn);
        Class [] parameters = null;

        // For "()" the parameters stay null, which Class.getMethod treats as no parameters.
        if (openingParn+1 != closingParn)
        {
            // Tokens are split on commas and trimmed, and each one goes through getClass, so
            // "int[]" and primitive names are accepted.
            StringTokenizer params = new StringTokenizer(signature.substring(openingParn+1, closingParn), ",");
            parameters = new Class[params.countTokens( )];

            for (int i=0; i<parameters.length; i++)
            {
                parameters[i] = getClass(params.nextToken( ).trim( ));
            }
        }

        // Class.getMethod finds public methods only, inherited ones included, and throws
        // NoSuchMethodException when nothing matches.
        Method method = cls.getMethod(methodname, parameters);

        // An excluded method returns null instead of raising an exception.
        if (isMethodExcluded(method))
            return null;

        return method;
    }

    /**
     * Returns true iff the method is on the "excluded" list,
     * either by name alone, by name with any parameters, or
     * by name with its exact parameter types.
     */
    static boolean isMethodExcluded( Method method )
    {
        // Keys are tried in this order: "#name", then "#name:*", then "#name:type1,type2".
        String signature = '#' + method.getName( );
        boolean excluded;

        if (excludedMethods.contains(signature))
        {
            excluded = true;
        }
        else if (excludedMethods.contains(signature + ":*"))
        {
            excluded = true;
        }
        else
        {
            Class [] params = method.getParameterTypes( );

            if (params != null && params.length > 0)
            {
                StringBuffer buf = new StringBuffer(128);

                buf.append(':');

                for (int i=0; i<params.length; i++)
                {
                    // Parameter names come from Class.getName, so String[] appears as
                    // "[Ljava.lang.String;". For example, equals(Object) becomes
                    // "#equals:java.lang.Object" once the trailing comma is removed.
                    buf.append(params[i].getName( )).append(',');
                }

                signature += buf.substring(0, buf.length( )-1);
            }

            excluded = excludedMethods.contains(signature);
        }

        return excluded;
    }

    /**
     * This method takes in a Java format classname and converts it
     * into a classloader format name.
     */
    public static String toLoaderName(String name)
        throws ClassNotFoundException
    {
        // For example, "java.lang.String[][]" has the prefix "[[", the component is the name minus
        // 4 characters, and the result is "[[Ljava.lang.String;". "int[]" becomes "[I", and names
        // with no ']' are returned unchanged.
        String arrayPrefix = getJavaArrayPrefix(name);

        if (arrayPrefix != null)
        {
            String componentType = name.substring(0, name.length( ) - arrayPrefix.length( )*2);
            String primitiveArray = (String)primitiveLoaderArrays.get(componentType);

            name = arrayPrefix + ((primitiveArray == null) ? 'L' + componentType + ';'
                                                           : primitiveArray);
        }

        return name;
    }

    /**
     * This method takes a loader class name and converts it
     * into a java.lang.Class format of name.
     */
    public static String toJavaName(String name)
    {
        String arrayPrefix = getLoaderArrayPrefix(name);

        if (arrayPrefix != null)
        {
            // The prefix holds two characters per dimension, so half its length is the index of
            // the type code. For example, "[[I" gives prefix "[][]" and position 2, so the result
            // is "int[][]".
            int typePosition = arrayPrefix.length( )/2;
            char type = name.charAt(typePosition);

            // For 'L' the leading brackets, the 'L' and the trailing ';' are stripped, so
            // "[Ljava.lang.String;" becomes "java.lang.String[]".
            name = (type == 'L') ? name.substring(typePosition+1, name.length( )-1)
                                 : (String)primitiveJavaArrays.get(new String(new char[]{type}));

            name += arrayPrefix;
        }

        return name;
    }

    /**
     * This method returns the prefix to use for turning the javaName
     * into a loaderName.  This is a convienience method to make the code
     * within toLoaderName less chunky.
     */
    private static String getJavaArrayPrefix(String name)
        throws ClassNotFoundException
    {
        int dimension = getJavaArrayDimension(name);

        if (dimension > 0)
        {
            StringBuffer buf = new StringBuffer(dimension);
            for (int i=0; i<dimension; i++)
            {
                buf.append('[');
            }

            return buf.toString( );
        }

        return null;
    }

    /**
     * This method returns the prefix to use for turning the loaderName
     * into a javaName.  This is a convienience method to make the code
     * within toJavaName less chunky.
     */
    private static String getLoaderArrayPrefix(String name)
    {
        int dimension = getLoaderArrayDimension(name);

        if (dimension > 0)
        {
            StringBuffer buf = new StringBuffer(dimension*2);

            for (int i=0; i<dimension; i++)
            {
                buf.append('[').append(']');
            }

            return buf.toString( );
        }

        return null;
    }

    /**
     * This method returns the number of array dimensions used for
     * an array written in Java format.  For example, "int[][][]"
     * would return 3.
     */
    private static int getJavaArrayDimension(String name)
        throws ClassNotFoundException
    {
        int dimension = 0;

        // The loop steps back two characters per "[]" pair, and each ']' must follow a '['.
        // "int[][]" gives 2, while "int[x]" throws ClassNotFoundException.
        for (int brackets = name.lastIndexOf(']'); brackets != -1; brackets = name.lastIndexOf(']', brackets-2))
        {
            if (name.charAt(brackets-1) != '[')
            {
                throw new ClassNotFoundException("Invalid class name: " + name);
            }

            dimension++;
        }

        return dimension;
    }

    /**
     * This method returns the number of array dimensions used for
     * an array written in loader format.  For example, "[[[I"
     * would return 3.  Note that the final char on this String
     * should be a component class, not '['.
     */
    private static int getLoaderArrayDimension(String name)
    {
        int dimension = 0;

        // Counts the leading '[' characters, so "[[I" gives 2 and a non-array name gives 0.
        for (char arrayChar = name.charAt(0); arrayChar == '['; arrayChar = name.charAt(dimension))
        {
            dimension++;
        }

        return dimension;
    }

    /**
     * This method checks to see if the resource URL is a jar file.
     * If it is, it goes and "fixes" the jar url by replacing the
     * 2 slashes after the ":" with just 1 (//).
     */
    public URL getResource(String name)
    {
        URL url = super.getResource(name);

        if (url != null)
        {
            String incorrect = url.toString( );

            if (incorrect.startsWith(INCORRECT_JAR_URL))
            {
                try
                {
                    String correct = CORRECT_JAR_URL + incorrect.substring(INCORRECT_JAR_URL.length( ));

                    if (logger.isDebugEnabled( ))
                    {
                        logger.debug("Changed incorrect jar url [" + incorrect + "] to correct one: " + correct);
                    }

                    url = new URL(correct);
                }
                catch (MalformedURLException exc)
                {
                    logger.error("while recreating jar url", exc);
                }
            }
        }

        return url;
    }

    private static final String INCORRECT_JAR_URL = "jar:file://";
    private static final String CORRECT_JAR_URL = "jar:file:/";
}
