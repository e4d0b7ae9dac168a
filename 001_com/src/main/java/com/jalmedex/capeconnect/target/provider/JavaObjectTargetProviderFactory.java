/*
 * Adapts one ready-made target provider to the factory interface. Every createProviderInstance
 * call returns that same provider and ignores the properties passed in. The class loader is the
 * one that loaded this factory class, and the type mappings and properties are always empty.
 */
package com.jalmedex.capeconnect.target.provider;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;

import java.util.Collections;
import java.util.Map;

public class JavaObjectTargetProviderFactory implements TargetProviderFactory {
  
  private TargetProvider targetProvider;
  
  public JavaObjectTargetProviderFactory(TargetProvider targetProvider) {
    this.targetProvider = targetProvider;
  }
  
  public ClassLoader getClassLoader() {
    return this.getClass().getClassLoader();
  }

  public TargetProvider createProviderInstance(Map theInstanceProps) throws ApplicationInitException {
    // Because the properties are ignored, all callers share one provider instance and whatever
    // state it holds.
    return targetProvider;
  }

  public TypeMappingConfigList[] getTypeMappings() {
    return new TypeMappingConfigList[0];
  }

  public Map getProperties() {
    return Collections.EMPTY_MAP;
  }

}
