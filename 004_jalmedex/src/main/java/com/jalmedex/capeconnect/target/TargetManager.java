/*
 * Keeps target provider factories keyed by target name, built from the definitions in the module
 * parameters and the integrations of a registry module. start must run before the other methods,
 * since it sets the parameters and the integration registry they use. It resolves that registry,
 * subscribes for change events and builds one factory per definition. Callers then fetch factories
 * by name, while load and remove edit both the parameter definition list and the lookup map at
 * runtime.
 */
package com.jalmedex.capeconnect.target;

import com.jalmedex.capeconnect.application.TargetProviderFactory;
import com.jalmedex.capeconnect.integration.Integration;
import com.jalmedex.capeconnect.integration.IntegrationChangeEvent;
import com.jalmedex.capeconnect.integration.IntegrationChangeListener;
import com.jalmedex.capeconnect.integration.IntegrationRegistry;
import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Map;

public class TargetManager
implements Module, IntegrationChangeListener
{
  private Logger logger;
  private static final I18NHelper resources = I18NHelper.getInstance(TargetManager.class);
  private String              name;
  private TargetManagerParams params;
  /**
   * Maps target name to its TargetProviderFactoryImpl; a later put under the same name replaces
   * the earlier factory.
   */
  private final Map           registry   = CollectionsFactory.createMap(7);
  private IntegrationRegistry integrationRegistry;

  public TargetManager(String aName)
  {
    name = aName;
    logger = LogControl.getLogger(aName);
  }

  public String getName()
  {
    return name;
  }

  public void start(ModuleRegistry moduleRegistry, Object moduleParams)
  throws ModuleException
  {
    TargetProviderFactoryImpl _helper;

    // The cast fails with ClassCastException if the module was configured with any other parameter
    // type.
    params = (TargetManagerParams) moduleParams;
    logger.info(resources.msg("targetmgr.info.loading"));

    // get the integrations this target manager is dependent on.
    integrationRegistry = (IntegrationRegistry) moduleRegistry.getModule(params.getIntegrationRef());
    // Every factory built below receives this same integration array taken at start time.
    Integration[] _integrations = integrationRegistry.getIntegrations();

    // add ourself a listsner so that we can get notification if any of the
    // integrations change.
    integrationRegistry.addIntegrationChangeListener(this);

    // keep create a TargetProviderFactoryImpl for each target provider definition:
    TargetProviderDefinition[] _defs = params.getAdapterDefs();
    for (int i = 0; i < _defs.length; i++) {
      TargetProviderDefinition _def = _defs[i];

      // A definition whose factory cannot be built is logged and skipped, so a later lookup of its
      // name throws TargetManagerException.
      try {
        _helper = new TargetProviderFactoryImpl(_def, _integrations);
        registry.put(_def.getTargetName(), _helper);
      } catch (Exception e) {
        logger.warning(resources.msg("targetmgr.error.targetprovider.create", _def.getTargetName()), e);
      }
    }

    logger.info(resources.msg("targetmgr.info.started"));
  }

  public void stop()
  throws ModuleException
  {
    // Clearing the map makes every later getProviderFactory call throw until the definitions are
    // loaded again.
    registry.clear();
    integrationRegistry.removeIntegrationChangeListener(this);
    integrationRegistry = null;
    logger.info(resources.msg("targetmgr.info.stopped"));
  }

  /**
   * Returns the communications adapter with the given name.
   *
   * @param targetName the name of the adapter to return.
   * @return the communications adapter with the given name.
   * @throws TargetManagerException if no communications adapter exists with
   *    the given name.
   */
  public TargetProviderFactory getProviderFactory(String targetName)
  throws TargetManagerException
  {
    TargetProviderFactoryImpl _providerFactory;

    // Lookup is by exact target name; unlike getTargetProviderDefinition, a missing entry is
    // reported by throwing rather than by returning null.
    _providerFactory = (TargetProviderFactoryImpl) registry.get(targetName);
    if (_providerFactory == null) {
      throw new TargetManagerException(resources.msg("targetmgr.error.targetprovider.missing", targetName));
    }

    return _providerFactory;
  }

  public synchronized void load(TargetProviderDefinition targetProviderDef)
  throws TargetManagerException
  {
    // add the target provider definition to the list of known targets.
    TargetProviderDefinition[] _defs = params.getAdapterDefs();
    ArrayList _list = new ArrayList();
    boolean _found = false;
    // With definitions [A, B], loading a new B overwrites index 1 of the array from getAdapterDefs
    // and leaves the list unused, while loading C builds [A, B, C] and stores it through
    // setAdapterDefs.
    for (int i = 0; i < _defs.length; i++) {
      TargetProviderDefinition _def = _defs[i];
      _list.add(_def);
      if (_def.getTargetName().equals(targetProviderDef.getTargetName())) {
        _defs[i] = targetProviderDef;
        _found = true;
      }
    }
    if (!_found) {
      _list.add(targetProviderDef);
      params.setAdapterDefs((TargetProviderDefinition[]) _list.toArray(new TargetProviderDefinition[_list.size()]));
    }
    // Now load the target provider
    TargetProviderFactoryImpl _helper;
    // The definition is already recorded in the parameters at this point, so if the URL is
    // malformed it stays listed without a factory in the map.
    try {
      _helper = new TargetProviderFactoryImpl(targetProviderDef, integrationRegistry.getIntegrations());
      registry.put(targetProviderDef.getTargetName(), _helper);
    } catch (MalformedURLException e) {
      logger.warning(resources.msg("targetmgr.error.targetprovider.create", targetProviderDef.getTargetName()), e);
    }
  }
  
  public synchronized void remove(TargetProviderDefinition targetProviderDef)
  throws TargetManagerException
  {
    // remove the target provider definition of the list of known targets.
    ArrayList _list = new ArrayList();
    TargetProviderDefinition[] _defs = params.getAdapterDefs();
    // Every definition sharing the name is dropped; if none matches, an equal array is stored
    // again and the map removal below does nothing.
    for (int i = 0; i < _defs.length; i++) {
      TargetProviderDefinition _def = _defs[i];
      if (!_def.getTargetName().equals(targetProviderDef.getTargetName())) {
        _list.add(_def);
      }
    }
    params.setAdapterDefs((TargetProviderDefinition[]) _list.toArray(new TargetProviderDefinition[_list.size()]));
    registry.remove(targetProviderDef.getTargetName());
  }

  public void integrationChanged(IntegrationChangeEvent event)
  {
  }
  
  public TargetProviderDefinition getTargetProviderDefinition(String providerName) {
    
    // Returns the definition the factory was built from, or null when no factory exists under that
    // name.
    TargetProviderFactoryImpl factory = (TargetProviderFactoryImpl) registry.get(providerName);
    return (factory != null) ? factory.getDefinition() : null;
  }

}
