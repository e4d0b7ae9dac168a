package com.jalmedex.capeconnect.module;

import java.util.Iterator;

/**
 * This interface defines the function of a Module Registry.
 * <p>
 * Is responsible for the life cycle of <a>Module</a> objects.
 */
public interface ModuleRegistry {

    /**
     * Loads an uninstantiated module, as defined in
     * the specified <a>ModuleDefinition</a> object, and starts the
     * new module.
     * <p>
     *
     * @param aModuleDef The <a>ModuleDefinition</a> to initialise the module.
     * @param aModuleParams The configuration parameters to be passed to <a>Module.start</a>,
     *                      The type of this object may be appropriate to the Module
     *                      to which it belongs.
     * @throws ModuleException when the module could not be loaded.
     */
    public void loadModule(ModuleDefinition aModuleDef, Object aModuleParams) throws ModuleException;

    /**
     * Register an initialised <a>Module</a>.
     * <p>
     * Pushes the specified initialised Module instance onto
     * an internal stack.
     *
     * @param aModule The Module to register
     */
    public void registerModule(Module aModule);

    /**
     * Lookup a <a>Module</a> by name
     *
     * @param aName name of the <a>Module</a>
     * @return the Module if found, <tt>null</tt> otherwise.
     */
    public Module getModule(String aName);

    /**
     * Returns an iterator containing all modules.
     *
     * @return iterator
     */
    public Iterator getAllModules();

    /**
     * Shuts down all existing <a>Module</a> objects
     * in an established retreat.
     *
     * @see com.jalmedex.capeconnect.module.Module#stop
     */
    public void shutdownModules();

    /**
     * Get the home dir
     */
    public String getHomeDir();

    /**
     * Get the temp dir
     */
    public String getTempDir();

}
