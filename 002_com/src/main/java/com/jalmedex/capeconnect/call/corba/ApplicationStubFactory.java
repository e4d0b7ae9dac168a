/*
 * Keeps one CorbaStubFactory per application name in a singleton map, and each factory creates
 * CORBAStubCallHelper stubs with the class loader it was built with. createFactory must run for an
 * application before getFactory or getLoader return anything but null for it.
 */
package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.call.corba.handlers.CORBAStubCallHelper;
import com.jalmedex.corbastubs.api.CorbaStub;
import com.jalmedex.corbastubs.stubs.CorbaStubFactory;
import com.jalmedex.soap.encoding.CCSoapConstants;

import java.util.HashMap;
import java.util.Map;

public class ApplicationStubFactory
{
    private Map stubfactories = new HashMap();

    private static ApplicationStubFactory _instance = null;

    public static synchronized ApplicationStubFactory getInstance()
    {
        // Created lazily inside the class-level lock, so concurrent first callers share one
        // instance.
        if(_instance == null)
            _instance = new ApplicationStubFactory();
        return _instance;
    }

    public ClassLoader getLoader()
    {
        return getLoader(CCSoapConstants.getApplicationName());
    }

    public ClassLoader getLoader(String appName)
    {
        ClassLoader loader = null;
        CorbaStubFactory factory = getFactory(appName);
        if(factory != null)
            loader = factory.getLoader();
        // Null when no factory has been created for appName.
        return loader;
    }

    public CorbaStubFactory getFactory()
    {
        return getFactory(CCSoapConstants.getApplicationName());
    }

    public synchronized CorbaStubFactory getFactory(String appName)
    {
        return (CorbaStubFactory) stubfactories.get(appName);
    }

    public synchronized CorbaStubFactory createFactory(String appName, ClassLoader loader)
    {
        CorbaStubFactory factory = getFactory(appName);
        // The first loader registered for a name wins; later calls with a different loader get the
        // existing factory back unchanged.
        if(factory == null)
        {
            factory = new CCStubFactory(loader);
            stubfactories.put(appName, factory);
        }
        return factory;
    }

    private static class CCStubFactory extends CorbaStubFactory
    {
        private CCStubFactory(ClassLoader loader)
        {
            super(loader);
        }

        protected CorbaStub createStub(String name)
        {
            // Uses the loader field inherited from CorbaStubFactory and set by the constructor.
            return new CORBAStubCallHelper(name, super.loader);
        }
    }
}
