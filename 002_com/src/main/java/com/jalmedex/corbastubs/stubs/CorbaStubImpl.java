package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStub;
import com.jalmedex.corbastubs.api.CorbaStubException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the operations of one IDL interface on CORBA objects through the interface's generated
 * Java classes: the object is narrowed with the interface's Helper, the method is found by name
 * and argument count, and Holder arguments carry the out and in/out values.
 */
public class CorbaStubImpl implements CorbaStub {

    private Class interfaceClass;
    private Class helperClass;

    public CorbaStubImpl() {
    }

    /**
     * Loads the interface's generated classes.
     * @param interfaceName the Java name of the IDL interface
     */
    public void init(String interfaceName, ClassLoader loader) throws CorbaStubException {
        ClassLoader cl = (loader == null) ? CorbaStubImpl.class.getClassLoader() : loader;
        try {
            interfaceClass = Class.forName(interfaceName, true, cl);
            helperClass = Class.forName(interfaceName + "Helper", true, cl);
        } catch (ClassNotFoundException e) {
            throw new CorbaStubException("no generated classes for " + interfaceName, e);
        } catch (LinkageError e) {
            throw new CorbaStubException("cannot load generated classes for " + interfaceName, e);
        }
    }

    /** @return the interface method of that name and argument count */
    public Method getMethod(String name, int argCount) throws CorbaStubException {
        if (interfaceClass == null) {
            throw new CorbaStubException("stub not initialised", new IllegalStateException("init not called"));
        }
        Method[] methods = interfaceClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == argCount) {
                return methods[i];
            }
        }
        throw new CorbaStubException("no operation " + name + " with " + argCount + " arguments in " + interfaceClass.getName(),
            new NoSuchMethodException(interfaceClass.getName() + "." + name));
    }

    /**
     * Calls an operation. Arguments for Holder parameters are the values to hold (null for out
     * parameters); the Holders are made here.
     * @return the return value (null for void) followed by the values of the Holder parameters,
     *         in parameter order
     */
    public Object[] invoke(org.omg.CORBA.Object object, String methodName, Object[] args) throws CorbaStubException {
        Method method = getMethod(methodName, args.length);
        Class[] types = method.getParameterTypes();
        Object target;
        try {
            target = helperClass.getMethod("narrow", new Class[] {org.omg.CORBA.Object.class}).invoke(null, new Object[] {object});
        } catch (InvocationTargetException e) {
            throw new CorbaStubException("cannot narrow to " + interfaceClass.getName(), e.getTargetException());
        } catch (Exception e) {
            throw new CorbaStubException("cannot narrow to " + interfaceClass.getName(), e);
        }
        Object[] callArgs = new Object[args.length];
        List holders = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            if (CorbaStubHolder.isHolder(types[i])) {
                Object holder;
                try {
                    holder = types[i].getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new CorbaStubException("cannot make a " + types[i].getName(), e);
                }
                if (args[i] != null) {
                    CorbaStubHolder.setValue(holder, args[i]);
                }
                callArgs[i] = holder;
                holders.add(holder);
            } else {
                callArgs[i] = args[i];
            }
        }
        Object returned;
        try {
            returned = method.invoke(target, callArgs);
        } catch (InvocationTargetException e) {
            throw new CorbaStubException(methodName + " failed", e.getTargetException());
        } catch (Exception e) {
            throw new CorbaStubException(methodName + " cannot be called", e);
        }
        Object[] result = new Object[1 + holders.size()];
        result[0] = returned;
        for (int i = 0; i < holders.size(); i++) {
            result[i + 1] = CorbaStubHolder.getValue(holders.get(i));
        }
        return result;
    }
}
