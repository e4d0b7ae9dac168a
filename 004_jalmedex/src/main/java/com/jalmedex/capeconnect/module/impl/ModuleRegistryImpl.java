package com.jalmedex.capeconnect.module.impl;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Default implementation of the ModuleRegistry
 */
public class ModuleRegistryImpl implements ModuleRegistry {

    private static final Logger logger = LogControl.getLogger(ModuleRegistryImpl.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ModuleRegistryImpl.class);

    /**
     * Every module class must have a public constructor taking a single String, which receives the
     * module name.
     */
    private static final Class[] MODULE_CTOR_ARGTYPES = new Class[] { String.class };

    /**
     * Holds modules in registration order, so shutdownModules can stop them last-in-first-out.
     */
    private final Stack stack = new Stack();
    private String homeDir;
    private String tempDir;

    /**
     * Constructor. Doesn't need to do much.
     */
    public ModuleRegistryImpl(String aHomeDir, String aTempDir) {
        homeDir = aHomeDir;
        tempDir = aTempDir;
    }

    /**
     * Loads and fires up a new <a>Module</a> instance.
     * <p>
     *
     * @param aModuleDef The module definition
     * @param aModuleParams The module configuration options
     * @throws ModuleException when the module could not be loaded
     */
    public synchronized void loadModule(ModuleDefinition aModuleDef, Object aModuleParams) throws ModuleException {
        try {
            logger.info(resources.msg("server.module.loading", aModuleDef.getName()));

            Class _moduleClass = Class.forName(aModuleDef.getClassName());
            Constructor _ctor = _moduleClass.getConstructor(MODULE_CTOR_ARGTYPES);
            Module _module = (Module) _ctor.newInstance(aModuleDef.getName());
            // Start runs before this module is pushed, so modules it loads from start are pushed
            // first and stopped after it. A module whose start throws is never registered and
            // never stopped. A nested loadModule call from start works because the lock is
            // re-entrant.
            _module.start(this, aModuleParams);
            registerModule(_module);
        } catch (ModuleException e) {
            // Passed on unchanged so a module's own failure is not wrapped a second time.
            throw e;       // just rethrow it
        } catch (Exception e) {
            // Covers a missing class, a missing String constructor, a failing constructor, and a
            // class that is not a Module.
            throw new ModuleException(resources.msg("server.module.error.load", aModuleDef.getName(), e.getMessage()), e);
        }
    }

    /**
     * Pushes the specified initialised <a>Module</a> instance onto
     * an internal stack.
     *
     * @param aModule The module to push
     */
    public synchronized void registerModule(Module aModule) {
        stack.push(aModule);
    }

    /**
     * Lookup a <a>Module</a> by name
     *
     * @param aName name of the <a>Module</a>
     * @return the Module if found, <tt>null</tt> otherwise.
     */
    public synchronized Module getModule(String aName) {
        // Searches from the first registered module, so if two modules share a name, the earlier
        // one is returned.
        Iterator _i = getAllModules();
        while (_i.hasNext()) {
            Module _m = (Module) _i.next();
            if (_m.getName().equals(aName))
                return _m;
        }
        return null;
    }

    /**
     * Get an iterator over the all the registered modules
     */
    public Iterator getAllModules() {
        // This is a live iterator over the stack, not a copy. A registration made while it is in
        // use makes the next step throw ConcurrentModificationException.
        return stack.listIterator();
    }

    public String getHomeDir() {
        return homeDir;
    }

    public String getTempDir() {
        return tempDir;
    }

    /**
     * Pops all existing <a>Modules</a> off the stack,
     * calling the stop method on each.
     *
     * @see Module#stop()
     */
    public void shutdownModules() {
        // Begins after the last element, so stopping runs from the last registered module back to
        // the first.
        ListIterator _i = stack.listIterator(stack.size());
        while (_i.hasPrevious()) {
            Module _m = (Module) _i.previous();
            try {
                logger.info(resources.msg("server.module.stopping", _m.getName()));
                _m.stop();
            } catch (ModuleException e) {
                // A failed stop is only logged, and the remaining modules are still stopped.
                logger.error(resources.msg("server.module.error.stop", _m.getName(), e.getMessage()), e);
            }
        }
        // Cleared only after every stop has run, so a second call finds nothing to stop.
        stack.clear();
    }
}
