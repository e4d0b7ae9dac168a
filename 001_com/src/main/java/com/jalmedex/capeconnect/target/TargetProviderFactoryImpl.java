/*
 * Turns a TargetProviderDefinition into live TargetProvider instances. The constructor builds one
 * class loader from the definition's libraries and the given integrations, with TargetManager's
 * loader as parent and the definition's security-policy flag applied. Every provider this factory
 * creates is loaded through that loader. Type mappings and properties are read from the stored
 * definition on each call.
 */
package com.jalmedex.capeconnect.target;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;
import com.jalmedex.capeconnect.integration.Integration;
import com.jalmedex.capeconnect.integration.IntegrationClassLoader;
import com.jalmedex.utils.I18NHelper;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Map;

class TargetProviderFactoryImpl implements TargetProviderFactory {

  private static final I18NHelper resources = I18NHelper.getInstance(TargetProviderFactoryImpl.class);
  private TargetProviderDefinition definition;
  private ClassLoader classLoader;

  public TargetProviderFactoryImpl(TargetProviderDefinition aTargetDefinition, Integration[] integrations) throws MalformedURLException {
    this.definition = aTargetDefinition;
    // The constructor declares MalformedURLException for this step, which turns the library
    // entries into a loader.
    this.classLoader = IntegrationClassLoader.create(aTargetDefinition.getLibraries(), integrations, TargetManager.class.getClassLoader(), definition.useSecurityPolicy());
  }

  /**
   * @return the classloader used by this factory - this will be a IntegrationClassLoader created from the list of libraries 
   * for this provider's definition and the classloader of the TargetManager class.
   */
  public ClassLoader getClassLoader() {
	return this.classLoader;  
  }
  
  public TypeMappingConfigList[] getTypeMappings() {
    return definition.getMappings();
  }

  public TargetProvider createProviderInstance(Map theAdapterProps) throws ApplicationInitException {
    // The current loader is saved first so that the finally block can restore it even when loading
    // or init fails.
    ClassLoader _currentCtxCl = Thread.currentThread().getContextClassLoader();
    try {
      // load and initialise the provider with this factory's classloader as the context classloader
      Thread.currentThread().setContextClassLoader(this.getClassLoader());
      // Passing true runs the class's static initialisers under the provider loader. The class
      // needs a public no-argument constructor.
      TargetProvider _provider = (TargetProvider) Class.forName(definition.getClassName(), true, getClassLoader()).newInstance();
      _provider.init(definition.getTargetName(), definition.getProperties(), theAdapterProps);
      return _provider;

    } catch (Exception e) {
      // Any failure here is reported as one ApplicationInitException naming the class and the
      // cause. This covers a bad class name, a class that is not a TargetProvider, and an
      // exception from init.
      throw new ApplicationInitException(resources.msg("targetfactory.error.creating.targetprovider", definition.getClassName(), e), e);
    } finally {
    	Thread.currentThread().setContextClassLoader(_currentCtxCl);
    }
  }

  public TargetProviderDefinition getDefinition() {
    return this.definition;
  }

  public Map getProperties() {
    // Callers get a read-only view, or an empty map when the definition has no properties.
    return (definition.getProperties() == null ?
            Collections.EMPTY_MAP :
            Collections.unmodifiableMap(definition.getProperties()));
  }

}
