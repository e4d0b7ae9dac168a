package com.jalmedex.ccvalue;

// worker - this gets referenced by getInstance, which
// in turn references this
class SystemRegistry {
  // statics
  static final CCValueHelperRegistry instance = CCValueHelperRegistry.getInstance(CCValue.CCVALUE_CLASSLOADER);

  static {
    // load the default CCValue config
    instance.getConfigLoader().loadMappings(CCValueHelperRegistry.configLocations);
  }

  /** Returns the system registry */
  static final CCValueHelperRegistry getRegistry() {
    return instance;
  }
}
