package com.jalmedex.capeconnect.corba.stubs.impl;

import com.jalmedex.capeconnect.corba.stubs.CorbaStubException;
import com.jalmedex.capeconnect.corba.stubs.CorbaStubHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

/**
 * Finds the generated Helper classes of the CORBA stubs through a class loader and calls them by
 * reflection. One factory per class loader.
 */
public class CorbaStubFactory
{
    private static final String HELPER = "Helper";

    private static final Map factories = new WeakHashMap();

    private final ClassLoader loader;

    /** Helper class name to CorbaStubHelper. */
    private final Map helpers = new HashMap();

    private CorbaStubFactory(ClassLoader loader)
    {
        this.loader = loader;
    }

    /**
     * The factory for the stubs that loader can load; null without a loader.
     */
    public static synchronized CorbaStubFactory getInstance(ClassLoader loader)
    {
        if (loader == null)
            return null;
        CorbaStubFactory f = (CorbaStubFactory) factories.get(loader);
        if (f == null) {
            f = new CorbaStubFactory(loader);
            factories.put(loader, f);
        }
        return f;
    }

    /**
     * True for a generated Helper: a class named ...Helper with the static type(), insert and
     * extract methods.
     */
    public static boolean isHelper(Class cls)
    {
        if (cls == null || !cls.getName().endsWith(HELPER))
            return false;
        try {
            return Modifier.isStatic(cls.getMethod("type", new Class[0]).getModifiers())
                && findStatic(cls, "extract", 1) != null && findStatic(cls, "insert", 2) != null;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * The helper of the IDL type whose Java class (or Helper class) has that name.
     */
    public synchronized CorbaStubHelper getHelper(String className) throws CorbaStubException
    {
        CorbaStubHelper h = (CorbaStubHelper) helpers.get(className);
        if (h != null)
            return h;
        Class helperClass = null;
        if (className.endsWith(HELPER)) {
            try {
                Class c = Class.forName(className, true, loader);
                if (isHelper(c))
                    helperClass = c;
            } catch (ClassNotFoundException ignored) {
                // a type whose own name ends in Helper; its helper is tried below
            }
        }
        if (helperClass == null) {
            try {
                helperClass = Class.forName(className + HELPER, true, loader);
            } catch (ClassNotFoundException e) {
                throw new CorbaStubException("no stub helper for " + className, e);
            }
            if (!isHelper(helperClass))
                throw new CorbaStubException(helperClass.getName() + " is not a stub helper");
        }
        h = new ReflectionHelper(helperClass);
        helpers.put(className, h);
        return h;
    }

    /** The helper of javaType, which may itself be a Helper class. */
    public CorbaStubHelper getHelper(Class javaType) throws CorbaStubException
    {
        return getHelper(javaType.getName());
    }

    private static Method findStatic(Class cls, String name, int params)
    {
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getName().equals(name) && m.getParameterTypes().length == params
                && Modifier.isStatic(m.getModifiers())
                && m.getParameterTypes()[0] == Any.class)
                return m;
        }
        return null;
    }

    /**
     * Calls the static methods of one Helper class.
     */
    private static class ReflectionHelper implements CorbaStubHelper
    {
        private final Method type;
        private final Method insert;
        private final Method extract;

        ReflectionHelper(Class helperClass) throws CorbaStubException
        {
            try {
                type = helperClass.getMethod("type", new Class[0]);
            } catch (NoSuchMethodException e) {
                throw new CorbaStubException(helperClass.getName() + " has no type()", e);
            }
            insert = findStatic(helperClass, "insert", 2);
            extract = findStatic(helperClass, "extract", 1);
        }

        public Class getJavaType()
        {
            return extract.getReturnType();
        }

        public TypeCode getCorbaType() throws CorbaStubException
        {
            return (TypeCode) call(type, new Object[0]);
        }

        public void insert(Any any, Object value) throws CorbaStubException
        {
            call(insert, new Object[] { any, value });
        }

        public Object extract(Any any) throws CorbaStubException
        {
            return call(extract, new Object[] { any });
        }

        private Object call(Method m, Object[] args) throws CorbaStubException
        {
            try {
                return m.invoke(null, args);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                throw new CorbaStubException(t.getMessage(), t);
            } catch (IllegalAccessException e) {
                throw new CorbaStubException(e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                throw new CorbaStubException(m.getDeclaringClass().getName() + "." + m.getName()
                                             + ": " + e.getMessage(), e);
            }
        }
    }
}
