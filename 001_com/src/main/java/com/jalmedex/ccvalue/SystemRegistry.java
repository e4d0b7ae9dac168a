package com.jalmedex.ccvalue;

/** Holds the system CCValueHelperRegistry and loads its configured mappings.
 */
class SystemRegistry {

    /*-********************************
     * The one registry instance.
     */
    static final CCValueHelperRegistry instance
        // construct with CCValue's own class loader
        = CCValueHelperRegistry.getInstance (CCValue.CCVALUE_CLASSLOADER);
    
    // load the configured mappings
    static {
        // Load failures are printed and swallowed, so class initialization still succeeds and the
        // registry stays available without the mappings that failed to load.
        try {
            instance.getConfigLoader ().loadMappings 
                (CCValueHelperRegistry.configLocations);
        } catch (Exception thrown) {
            thrown.printStackTrace ();
        }
    }
    
    
    /*-**********************************************************************
     * Clients can get the registry and register their own mappings...
     */
    static final CCValueHelperRegistry getRegistry () { return instance; }

} // SystemRegistry
