/*
 * Wraps one generated Helper class so that its static insert, extract, narrow and type methods can
 * be called with plain Object and Any arguments. Each call looks the static method up by
 * reflection on every use and invokes it with a null receiver. Any failure becomes a
 * CorbaStubException, and an exception thrown by the Helper itself is unwrapped as the cause.
 * CorbaStubFactory.getHelper makes one of these per Helper class name and keeps it.
 */
package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStubBase;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

/**
 * Calls the static methods of a generated XxxHelper class (insert, extract, narrow, type)
 * through reflection.
 */
class GeneratedHelper implements CorbaStubHelper, CorbaStubBase {

    private final Class helperClass;

    GeneratedHelper(Class helperClass) {
        this.helperClass = helperClass;
    }

    /**
     * The method is looked up by its exact parameter types. An exception raised inside the Helper
     * method becomes the cause, while lookup and access failures are nested as they are.
     */
    private Object call(String name, Class[] types, Object[] args) throws CorbaStubException {
        try {
            Method m = helperClass.getMethod(name, types);
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new CorbaStubException(helperClass.getName() + "." + name + " failed", e.getTargetException());
        } catch (Exception e) {
            throw new CorbaStubException(helperClass.getName() + "." + name + " cannot be called", e);
        }
    }

    /**
     * Returns the first public method that getMethods lists with that name and argument count.
     */
    private Method find(String name, int argCount) throws CorbaStubException {
        Method[] methods = helperClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == argCount) {
                return methods[i];
            }
        }
        throw new CorbaStubException(helperClass.getName() + " has no " + name,
            new NoSuchMethodException(helperClass.getName() + "." + name));
    }

    /**
     * The value parameter's type is the IDL type, which is not known here, so the method is first
     * found by name and two arguments, and its own parameter types are then passed to call.
     */
    public void insert(Any any, Object value) throws CorbaStubException {
        Method m = find("insert", 2);
        call("insert", m.getParameterTypes(), new Object[] {any, value});
    }

    public Object extract(Any any) throws CorbaStubException {
        return call("extract", new Class[] {Any.class}, new Object[] {any});
    }

    public Object narrow(org.omg.CORBA.Object object) throws CorbaStubException {
        return call("narrow", new Class[] {org.omg.CORBA.Object.class}, new Object[] {object});
    }

    public TypeCode getCorbaType() throws CorbaStubException {
        return (TypeCode) call("type", new Class[0], new Object[0]);
    }
}
