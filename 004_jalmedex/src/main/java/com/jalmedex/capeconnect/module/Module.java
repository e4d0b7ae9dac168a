package com.jalmedex.capeconnect.module;

/**
 * An <a>Module</a> is a module that will get loaded in the server upon startup.
 *
 * Each module is invoked the the start method when it is loaded. At this time
 * module specific parameter data can be passed in. A module is able to add
 * other modules via the <a>ModuleRegistry</a> if it depends on those modules
 * being present to operate successfully.
 * Upon server shutdown the stop method of each module will be
 * invoked in a last-in-first-stopped order, so mind thy dependencies
 * and you should dodge a lot of bullets
 *
 */
public interface Module {

    /**
     * Returns the name of the module. The value of the name should
     * correspond to the name that uniquely identifies a module definition
     * in the configuration file.
     *
     * @return the name of this module
     */
    public String getName();

    /**
     * This method is called during module initialization during server
     * startup.
     *
     * @param aRegistry The <a>ModuleRegistry</a> that this module is being registered in.
     * @param aParam If there is a parameter associated with this module it will appear here
     * @throws ModuleException if there is any errror
     */
    public void start(ModuleRegistry aRegistry, Object aParam) throws ModuleException;

    /**
     * Called in reverse order (from the last Module to the first Module),
     * upon server shutdown.
     *
     * @throws ModuleException if the module could not be stopped.
     */
    public void stop() throws ModuleException;

}
