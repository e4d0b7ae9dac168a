package com.jalmedex.capeconnect.wsdl.generator.loader;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * The ConfigClassFinder contains references to all of the classes
 * available at a given location.  This location may be in a directory
 * or a jarfile.
 */
public abstract class ConfigClassFinder
{

    /**
     * the file extension of compiled class files
     */
    public static final String CLASS_EXT = ".class";

    /**
     * a constant to signify that getMethods() should use the default
     */
    public static final int METHOD_DEFAULT = 0;

    /**
     * a constant to signify that getMethods() should only use
     * JavaBean naming conventions for locating its methods
     */
    public static final int METHOD_JAVABEAN = 1;

    /**
     * a constant to signify that getMethods() should locate
     * all non-excluded methods in the class
     */
    public static final int METHOD_ALL = 2;

    /**
     * the ConfigClassLoader used to load classes.
     */
    private ConfigClassLoader loader = null;

    /**
     * the location at which class files may be found (ie. a
     * jar file or directory).
     */
    private File file = null;

    /**
     * the classes found at the input file.
     *
     * the keys of this Map are the classnames and the values are
     * the corresponding Class objects.
     */
    private Map classes = null;


    /**
     * the classes as an array of Class objects.
     */
    private Class[] classList = null;

    /**
     * Constructs a new ConfigClassFinder with the given loader and file.
     * Preloads classes from the file.
     *
     * @param   loader  the ConfigClassLoader that loads from the given file
     *                  and requires classes from the file.
     * @param   file    the path to the jar or directory to preload classes from.
     *
     * @exception   ConfigClassFinderException if thrown while loading
     *                  classes or creating the ConfigClassFinder.
     */
    public ConfigClassFinder(ConfigClassLoader loader, File file)
        throws ConfigClassFinderException
    {
        this.loader = loader;
        this.file = file;

        // Subclasses run loadClasses before their own constructors finish, so loader and file must
        // be set above, since loadClasses reads them through getFile() and getLoader().
        this.classes = loadClasses();
    }

    /**
     * Returns the loader used to load all classes in this ConfigClassFinder.
     * The loader should not be used to load classes from the file, but rather
     * finding classes is separate from using the classes.
     */
    public ConfigClassLoader getLoader( )
    {
        return loader;
    }

    /**
     * Returns the file that represents this ConfigClassFinder.
     * The file may be a jarfile or a base directory.
     */
    public File getFile( )
    {
        return file;
    }

    /**
     * Loads the classes found in this ConfigClassFinder.  The
     * Map returned should have classnames as keys and values as
     * either the byte[] or a java.lang.Class value.  This Map
     * should not be modified after it is reutnred from this Method
     * and should be a SortedMap.
     *
     * @return  a SortedMap of classnames to bytecode or classes.
     *
     * @exception   ConfigClassFinderException if unable to load the
     *                  classes into memory.
     */
    protected abstract SortedMap loadClasses( )
        throws ConfigClassFinderException;

    /**
     * Returns an array of Class objects representing the classes.
     *
     * @return  the classes in this ConfigClassFinder as an array.
     */
    public Class[] getClasses( )
    {
        // Built once and then cached, so every call returns the same array instance and changes
        // made by a caller are seen by later callers.
        if (null == classList)
        {
            Set classnames = classes.keySet( );
            Iterator iter = classnames.iterator( );

            classList = new Class[classnames.size( )];

            // The array follows the key order of the map from loadClasses, which is a SortedMap,
            // so classes come out in classname order.
            for (int i=0; (i<classList.length && iter.hasNext( )); i++)
            {
                classList[i] = (Class)classes.get(iter.next( ));
            }
        }

        return classList;
    }

    /**
     * Finds & returns all the parent and child methods for the class.
     */
    public static Method[] getMethods( Class cls )
    {
        // The default mode uses a companion <ClassName>BeanInfo class when one can be loaded, and
        // otherwise falls back to all public methods.
        return getMethods( cls, METHOD_DEFAULT );
    }

    /**
     * Finds & returns all parent and child method for the class.
     */
    public static Method[] getMethods( Class cls, int method )
    {
        List methodList = new ArrayList( );
        findMethods( cls, methodList, method );

        // Reflection returns methods in no fixed order; sorting makes the result the same on every
        // run and with every loader.
        Collections.sort(methodList, METHOD_COMPARATOR);

        Method [] methods = new Method[methodList.size( )];

        methodList.toArray(methods);

        return methods;
    }

    /**
     * This is a convienience method that calls getClass( )
     * with the same parameter on the loader.  It is here
     * for completeness; the loader should load the classes
     * and the finder should be used for finding them.
     */
    public Class getClass(String classname)
        throws ClassNotFoundException
    {
        return loader.getClass(classname);
    }

    /**
     * For thos occassions when we are sure that a method for a
     * class (or interface) has a particular name and signature
     * (parameters in order and names in javadoc format, see
     * ConfigClassLoader#getMethod for an example).
     */
    public Method getMethod(String signature)
        throws ParseException, ClassNotFoundException, NoSuchMethodException
    {
        return loader.getMethod(signature);
    }

    /**
     * Returns true iff this ConfigClassFinder datastore
     * contains the Class as the instance of the same Class object.
     */
    public boolean containsClass( Class cls )
    {
        // Class.equals is identity, so a class with the same name loaded by another class loader
        // is not counted as contained.
        return classes.values( ).contains(cls);
    }

    /**
     * Finds the parent and child methods for the class and
     * add them to the operations Collection.
     */
    static void findMethods( Class cls, Collection operations )
    {
        findMethods( cls, operations, METHOD_DEFAULT );
    }

    /**
     * Finds the parent and child methods for the class and
     * add them to the operations Collection.
     */
    static void findMethods( Class cls, Collection operations, int method )
    {
        // An IntrospectionException is swallowed, so the collection keeps whatever was added
        // before the failure and the caller sees no error.
        try
        {
            switch (method)
            {
                case METHOD_JAVABEAN:

                    // The JavaBean path adds every method descriptor as it is, without checking
                    // the excluded list.
                    BeanInfo beaninfo = Introspector.getBeanInfo(cls);

                    findBeanMethods( beaninfo, operations );
                    break;
                case METHOD_ALL:

                    findAllMethods( cls, operations );
                    break;
                case METHOD_DEFAULT:

                    // Only an explicit companion BeanInfo class counts here; when there is none,
                    // every public method not on the excluded list is used.
                    BeanInfo bi = getBeanInfo(cls);

                    if (bi != null)
                    {
                        findBeanMethods( bi, operations );
                    }
                    else
                    {
                        findAllMethods( cls, operations );
                    }

                    break;
                default:
                    // An unknown mode value adds nothing to the collection.
                    break;
            }
        }
        catch (IntrospectionException exc)
        {

        }
    }

    /**
     * Returns null when the class came from the bootstrap loader, since getClassLoader() is null,
     * or when no class named <ClassName>BeanInfo can be loaded; otherwise returns the
     * Introspector's BeanInfo for the class itself, which takes that companion class into account.
     */
    private static BeanInfo getBeanInfo(Class cls)
        throws IntrospectionException
    {
        BeanInfo info = null;

        try
        {
            ClassLoader classLoader = cls.getClassLoader( );

            if (classLoader != null)
            {
                Class beanInfoClass = classLoader.loadClass(cls.getName( ) + "BeanInfo");

                info = Introspector.getBeanInfo(cls);
            }
        }
        catch (ClassNotFoundException exc)
        {
        }

        return info;
    }

    /**
     * Any class whose name starts with "java", which covers both java.* and javax.*, contributes
     * no methods at all.
     */
    private static void findAllMethods(Class cls, Collection operations)
    {
        //explicitly disallow java.lang.Object. we could also remove all
        //the java.lang methods if we took a certain line of thought.
        if (cls.getName().startsWith("java")) return;

        // Class.getMethods returns public methods only, inherited ones included.
        Method methods[] = cls.getMethods( );
        int length = (methods == null) ? 0 : methods.length;

        for (int i=0; i<length; i++)
        {
            // Each method is filtered through the excluded list, so methods such as hashCode or
            // wait never reach the result.
            addMethod(operations, methods[i]);
        }
    }

    private static void findBeanMethods( BeanInfo beaninfo, Collection operations )
    {
        // A null BeanInfo adds nothing.
        if (beaninfo == null) return;

        MethodDescriptor [] methods = beaninfo.getMethodDescriptors();

        for (int i=0; i<methods.length; i++)
        {
            operations.add( methods[i].getMethod() );
        }
    }

    private static void addMethod(Collection operations, Method method)
    {
        if ( !ConfigClassLoader.isMethodExcluded(method) )
        {
            operations.add(method);
        }
    }

    /**
     * If the name is a class file, this method returns the
     * classname (filename w/o .class, separators turned into '.').
     * Otherwise, or for anonymous inner classes, it returns null.
     */
    static String getClassFromFile(String filename)
    {
        if (filename.endsWith(CLASS_EXT))
        {
            // pull off .class extension
            filename = filename.substring(0, filename.length( ) - CLASS_EXT.length( ));

            // turn filename seperators into . for example: com/capeconnect becomes
            // com.capeconnect
            filename = filename.replace('/','.');
            // Both separators are converted, so entries with '/' and Windows paths with '\' give
            // the same name, for example "a\b\C.class" becomes "a.b.C".
            filename = filename.replace('\\','.');

            // Check for inner class. If the character_after the $ is
            // a digit then it is part of an anonymous class. We
            // don't care about these, so return. Otherwise we still
            // add the inner class as it may have a name, and
            // deployment tools will complain at load time if it
            // doesn't.
            int inner = filename.lastIndexOf('$');
            // Only the last '$' is checked: "p.Outer$1" returns null, while "p.Outer$Inner" is
            // kept.
            if (inner != -1 && Character.isDigit(filename.charAt(inner+1)))
            {
                return null;
            }
            else
            {
                return filename;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns true iff the class can be included in the
     * list of classes found by this ConfigClassFinder.
     * More specifically, isValidClass returns true iff
     * the class isn't an interface or primitive nor
     * is it declared abstract.
     *
     * @param   cls is the class that may or may not be legal.
     * @return  <code>true</code> iff the class is valid.
     */
    public boolean isValidClass( Class cls )
    {
        // Interfaces and abstract classes are skipped because they cannot be instantiated.
        return (!cls.isInterface( ) &&
                !cls.isPrimitive( ) &&
                !Modifier.isAbstract(cls.getModifiers( )));
    }

    /**
     * Returns true iff the objects have identical fields.
     * Currently, this is only concerned with the filenames.
     */
    public boolean equals( Object obj )
    {
        if (obj instanceof ConfigClassFinder)
        {
            // Equality depends only on the File, so finders of different subclasses over the same
            // path are equal. File.equals compares path strings, so "a/b" and "a/./b" are not
            // equal.
            return getFile( ).equals(((ConfigClassFinder)obj).getFile( ));
        }

        return false;
    }

    /**
     * Returns the hashCode for the file.
     */
    public int hashCode( )
    {
        // Kept consistent with equals, since both use only the File.
        return getFile( ).hashCode( );
    }

    /**
     * Sorts all classes by class name so no matter which classloader is used,
     * or which ConfigClassFinder is used, the classes are sorted in a
     * consistent manner.
     */
    public static final Comparator CLASS_COMPARATOR = new ClassComparator();;

    /**
     * Compares two classes by their names.
     */
    public static class ClassComparator implements Comparator
    {

        /**
         * Compares the two objects for order.
         *
         * @param   o1 is the first object to be compared.
         * @param   o2 is the second object to be compared.
         * @return   a negative integer, zero, or a positive integer
         *      as the first argument is less than, equal to, or
         *      greater than the second.
         * @throws ClassCastException if the arguments' types prevent them from
         *      being compared by this Comparator.
         */
        public int compare(Object o1, Object o2)
        {
            // A null argument raises ClassCastException rather than NullPointerException.
            if (null == o1 || null == o2)
            {
                throw new ClassCastException("Can't compare null objects.");
            }

            if (o1 == o2)
            {
                return 0;
            }

            Class c1 = (Class)o1;
            Class c2 = (Class)o2;

            // Only the names are compared, so two classes with the same name from different
            // loaders compare as 0.
            return c1.getName().compareTo(c2.getName());
        }
    }

    /**
     * Sorts all methods by method name so no matter which classloader is used,
     * or which ConfigClassFinder is used, the methods are sorted in a
     * consistent manner.
     */
    public static final Comparator METHOD_COMPARATOR = new MethodComparator();

    /**
     * Compares two methods by their names and parameter types.
     */
    public static class MethodComparator implements Comparator
    {

        /**
         * Compares the two objects for order.
         *
         * @param   o1 is the first object to be compared.
         * @param   o2 is the second object to be compared.
         * @return   a negative integer, zero, or a positive integer
         *      as the first argument is less than, equal to, or
         *      greater than the second.
         * @throws ClassCastException if the arguments' types prevent them from
         *      being compared by this Comparator.
         */
        public int compare(Object o1, Object o2)
        {
            if (null == o1 || null == o2)
            {
                throw new ClassCastException("Can't compare null objects.");
            }

            if (o1 == o2)
            {
                return 0;
            }

            Method m1 = (Method)o1;
            Method m2 = (Method)o2;

            // The declaring class is ignored: methods with the same name and the same parameter
            // types on different classes compare as 0.
            int compare = m1.getName().compareTo(m2.getName());

            if (0 == compare)
            {
                //order the overloaded methods so that the method with
                //the least parameters is the first one.
                Class [] t1 = m1.getParameterTypes();
                // For example, foo() sorts before foo(int), and foo(int) sorts before foo(int,
                // int).
                Class [] t2 = m2.getParameterTypes();

                if (t1.length < t2.length)
                {
                    compare = -1;
                }
                else if (t1.length > t2.length)
                {
                    compare = 1;
                }

                //order the overloaded methods by parameter type names
                //when they have the same number of parameters.
                if (0 == compare)
                {
                    // Lengths are equal here, so indexing t2 is in range. Names compare as
                    // strings, so foo(int) sorts before foo(java.lang.String), and an array
                    // parameter is compared by its "[I"-style name.
                    for (int i=0; i<t1.length; i++)
                    {
                        compare = t1[i].getName().compareTo(t2[i].getName());

                        if (0 != compare)
                        {
                            break;
                        }
                    }
                }
            }

            return compare;
        }
    }
}
