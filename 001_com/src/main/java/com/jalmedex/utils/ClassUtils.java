package com.jalmedex.utils;

import com.jalmedex.utils.collections.CompositeIterator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Class loading and reflection helpers. Classes are looked up through the thread context class
 * loader first and then through the loader of this class.
 */
public final class ClassUtils
{
    private ClassUtils()
    {
    }

    /**
     * Loads a class through the context class loader, or through the loader of this class when
     * the context loader is absent or does not know the class.
     */
    public static Class loadClass(String className) throws ClassNotFoundException
    {
        return loadClass(null, className);
    }

    /**
     * Loads a class through the given loader; with a null loader, as loadClass(String).
     */
    public static Class loadClass(ClassLoader loader, String className)
        throws ClassNotFoundException
    {
        if (loader != null) {
            return Class.forName(className, true, loader);
        }
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            try {
                return Class.forName(className, true, context);
            }
            catch (ClassNotFoundException e) {
                // fall back to the loader of this class
            }
        }
        return Class.forName(className, true, ClassUtils.class.getClassLoader());
    }

    /**
     * As Class.forName, but also takes the primitive type names ("int", "boolean", ..., "void")
     * and array names written with trailing brackets ("int[]", "java.lang.String[][]"). A null
     * loader means the loaders of loadClass(String).
     */
    public static Class classForNameOrPrimitive(String className, boolean initialize,
                                                ClassLoader loader)
        throws ClassNotFoundException
    {
        String name = className.trim();
        int dims = 0;
        while (name.endsWith("[]")) {
            name = name.substring(0, name.length() - 2).trim();
            dims++;
        }
        Class result = primitiveClass(name);
        if (result == null) {
            if (loader == null) {
                result = loadClass(name);
            }
            else {
                result = Class.forName(name, initialize, loader);
            }
        }
        if (dims > 0) {
            result = java.lang.reflect.Array.newInstance(result, new int[dims]).getClass();
        }
        return result;
    }

    private static Class primitiveClass(String name)
    {
        if ("int".equals(name)) return Integer.TYPE;
        if ("boolean".equals(name)) return Boolean.TYPE;
        if ("long".equals(name)) return Long.TYPE;
        if ("double".equals(name)) return Double.TYPE;
        if ("float".equals(name)) return Float.TYPE;
        if ("short".equals(name)) return Short.TYPE;
        if ("byte".equals(name)) return Byte.TYPE;
        if ("char".equals(name)) return Character.TYPE;
        if ("void".equals(name)) return Void.TYPE;
        return null;
    }

    /**
     * The class loader to use for resources and classes that belong with the given object: the
     * loader of its class, or the context class loader for a class from the bootstrap loader.
     */
    public static ClassLoader getClassLoader(Object obj)
    {
        ClassLoader result = obj.getClass().getClassLoader();
        if (result == null) {
            result = Thread.currentThread().getContextClassLoader();
        }
        if (result == null) {
            result = ClassLoader.getSystemClassLoader();
        }
        return result;
    }

    /**
     * Creates an instance of the named class with its no-argument constructor. Only a missing
     * class is a checked exception; a class that cannot be instantiated gives an unchecked one.
     */
    public static Object createInstance(String className) throws ClassNotFoundException
    {
        Class cls = loadClass(className);
        try {
            return cls.newInstance();
        }
        catch (InstantiationException e) {
            throw new RuntimeException("cannot instantiate " + className, e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException("cannot instantiate " + className, e);
        }
    }

    /**
     * Creates an instance of the named class, loaded through the given loader (null: as
     * loadClass(String)), with the public constructor whose parameters accept params. Null or
     * empty params use the no-argument constructor.
     */
    public static Object createInstance(ClassLoader loader, String className, Object[] params)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException,
               InvocationTargetException, NoSuchMethodException
    {
        Class cls = loadClass(loader, className);
        if (params == null || params.length == 0) {
            return cls.newInstance();
        }
        Constructor[] constructors = cls.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            if (accepts(constructors[i].getParameterTypes(), params)) {
                return constructors[i].newInstance(params);
            }
        }
        throw new NoSuchMethodException("no constructor of " + className + " takes "
                                        + params.length + " given parameters");
    }

    private static boolean accepts(Class[] types, Object[] params)
    {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class type = types[i];
            if (params[i] == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            }
            else if (!TypeUtils.getWrapperOrPrimitive(type).isInstance(params[i])
                     && !type.isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls the public static main(String[]) method of the class.
     *
     * @throws NoSuchMethodException if the class has no such method
     * @throws InvocationTargetException wrapping anything main throws
     */
    public static void callMainMethod(Class cls, String[] args)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Method main = cls.getMethod("main", new Class[] {String[].class});
        if (!Modifier.isStatic(main.getModifiers())) {
            throw new NoSuchMethodException(cls.getName() + ".main(String[]) is not static");
        }
        main.invoke(null, new Object[] {args});
    }

    /**
     * The name of a field or property as it appears to users: leading underscores (as in
     * "_name") are removed, so "_name" and "name" give the same name. A name made only of
     * underscores is returned as it is.
     */
    public static String cleanFieldName(String name)
    {
        int i = 0;
        while (i < name.length() && name.charAt(i) == '_') {
            i++;
        }
        return i == name.length() ? name : name.substring(i);
    }

    /**
     * Iterates over the elements of the first iterator, then over those of the second.
     */
    public static class DuplexIterator extends CompositeIterator
    {
        public DuplexIterator(Iterator first, Iterator second)
        {
            super(first, second);
        }
    }
}
