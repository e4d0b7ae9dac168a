package com.jalmedex.corbastubs.stubs;

import com.jalmedex.corbastubs.api.CorbaStub;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the IDL compiler's generated classes (XxxHelper, XxxHolder, stubs) of one application
 * through its class loader. Subclasses say what stub an interface gets.
 */
public abstract class CorbaStubFactory {

    private static final String HELPER = "Helper";
    private static final String HOLDER = "Holder";

    protected ClassLoader loader;

    private final Map helpers = new HashMap();
    private final Map stubs = new HashMap();

    protected CorbaStubFactory(ClassLoader loader) {
        this.loader = (loader == null) ? CorbaStubFactory.class.getClassLoader() : loader;
    }

    public ClassLoader getLoader() {
        return loader;
    }

    /** @return whether the class name is that of a generated Helper class */
    public static boolean isHelper(String className) {
        return className.endsWith(HELPER);
    }

    /** @return whether the class is a generated Helper class */
    public static boolean isHelper(Class cls) {
        return isHelper(cls.getName());
    }

    /** @return whether the class name is that of a generated Holder class */
    public static boolean isHolder(String className) {
        return className.endsWith(HOLDER);
    }

    private Class load(String className) throws CorbaStubException {
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw new CorbaStubException("no generated class " + className, e);
        } catch (LinkageError e) {
            throw new CorbaStubException("cannot load generated class " + className, e);
        }
    }

    /**
     * @param typeName the IDL type's Java class name, or its Helper class name
     * @return the Helper of the type
     */
    public synchronized CorbaStubHelper getHelper(String typeName) throws CorbaStubException {
        String helperName = isHelper(typeName) ? typeName : typeName + HELPER;
        CorbaStubHelper helper = (CorbaStubHelper) helpers.get(helperName);
        if (helper == null) {
            helper = new GeneratedHelper(load(helperName));
            helpers.put(helperName, helper);
        }
        return helper;
    }

    /** @return the Helper of the IDL type's Java class (or of the Helper class itself) */
    public CorbaStubHelper getHelper(Class type) throws CorbaStubException {
        return getHelper(type.getName());
    }

    /**
     * @param typeName the IDL type's Java class name, or its Holder class name
     * @return a new, empty Holder of the type
     */
    public Object createHolder(String typeName) throws CorbaStubException {
        String holderName = isHolder(typeName) ? typeName : typeName + HOLDER;
        Class holderClass = load(holderName);
        try {
            return holderClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new CorbaStubException("cannot make a " + holderName, e);
        }
    }

    /** @return the stub of the interface, made on first use */
    public synchronized CorbaStub getStub(String interfaceName) throws CorbaStubException {
        CorbaStub stub = (CorbaStub) stubs.get(interfaceName);
        if (stub == null) {
            stub = createStub(interfaceName);
            if (stub == null) {
                throw new CorbaStubException("no stub for " + interfaceName);
            }
            stubs.put(interfaceName, stub);
        }
        return stub;
    }

    /** Makes the stub of an interface. */
    protected abstract CorbaStub createStub(String interfaceName) throws CorbaStubException;
}
