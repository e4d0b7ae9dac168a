package com.jalmedex.capeconnect.integration;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <P>
 * The registry holds a collection of <code>Integration</code> objects, keyed
 * by name, and notifies registered listeners when an integration is added,
 * updated or removed.
 *
 */
public class IntegrationRegistry implements Module {

    private final static I18NHelper resources =
            I18NHelper.getInstance(IntegrationRegistry.class);

    /* The logger used by this registry */
    private static Logger logger;

    private String name;

    /**
     * This map is keyed by integration name. It is cleared on stop.
     */
    private Map integrations = CollectionsFactory.createMap(7);

    private List listeners = Collections
            .synchronizedList(new ArrayList(3));

    /**
     * params is null before start and after stop. loadIntegration, removeIntegration and
     * getIntegrations all dereference it.
     */
    private IntegrationRegistryParams params;

    /**
     * The name of the auto-configured integration for the server home
     * directory.
     */
    public static final String CC_HOME_KEY = "$CC_HOME";

    /**
     * The integration container for the home directory ($CC_HOME)
     */
    private Integration cchome;

    public IntegrationRegistry(String aName) {
        name = aName;
        logger = LogControl.getLogger(aName);
    }

    public String getName() {
        return name;
    }

    /**
     * @param aParams The parameters used to initialise the Integration
     * Registry
     */
    public synchronized void start(ModuleRegistry aRegistry,
            Object aParams) throws ModuleException {
        // params must be set before loadIntegrations, because every loadIntegration call also adds
        // to params.
        params = (IntegrationRegistryParams) aParams;
        // now load the integrations into the registry.
        loadIntegrations();

        // construct the Cape Connect home dir named integration
        cchome = new Integration();
        // cchome goes through loadIntegration, so it is also put in the map and params and fires
        // an ADDED or UPDATED event.
        cchome.setName(CC_HOME_KEY);
        cchome.setHomeDir(aRegistry.getHomeDir());
        cchome.setDescription("Cape Clear Server Home - Auto Configured");
        loadIntegration(cchome);

        logger.info(resources.msg("integrationreg.info.started"));
    }

    public synchronized void stop() throws ModuleException {
        integrations.clear();
        params = null;
    }

    /**
     * @param aName the name of the integration library to look up.
     * @return An integration library or null if there was no match for the
     * specified name parameter.
     */
    public Integration getIntegration(String aName) {
        // The $CC_HOME key is answered from the field, not the map, so it still resolves after
        // stop has cleared the map.
        if (CC_HOME_KEY.equals(aName)) {
            return cchome;
        }
        return (Integration) integrations.get(aName);
    }

    public String[] getIntegrationList() {
        return (String[]) integrations.keySet().toArray(
                new String[integrations.size()]);
    }

    public Integration[] getIntegrations() {
        // This returns the params array, sorted by name. It can differ from the map keys, which
        // come in no set order.
        return params.getIntegrations();
    }

    /**
     * Adds or updates an integration to the registry. If the name exists in
     * the registry then it will be replaced.
     */
    public synchronized void loadIntegration(Integration integration) {
        if (logger.isDebugEnabled()) {
            logger.debug("loadIntegration(" + integration.toString() + ")");
        }
        // The event type has to be decided before the put, since afterwards the key always exists.
        int _eventType =
                (integrations.containsKey(integration.getName())) ? IntegrationChangeEvent.UPDATED
                        : IntegrationChangeEvent.ADDED;
        integrations.put(integration.getName(), integration);
        params.add(integration);
        fireIntegrationChangeEvent(integration, _eventType);
    }

    /**
     * Loads all integrations in the params object into the registry.
     */
    public synchronized void loadIntegrations() {
        Integration[] _integrations = params.getIntegrations();
        for (int i = 0; i < _integrations.length; i++) {
            loadIntegration(_integrations[i]);
        }
    }

    /**
     * Removes an integration from the registry.
     */
    public synchronized void removeIntegration(Integration integration) {
        if (logger.isDebugEnabled()) {
            logger.debug("removeIntegration(" + integration.toString() + ")");
        }

        integrations.remove(integration.getName());
        params.remove(integration);
        // REMOVED fires even if no integration of that name was registered.
        fireIntegrationChangeEvent(integration, IntegrationChangeEvent.REMOVED);
    }

    public void addIntegrationChangeListener(IntegrationChangeListener listener) {
        listeners.add(listener);
    }

    public void removeIntegrationChangeListener(IntegrationChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * This is called only from synchronized methods, so listeners run while the registry lock is
     * held.
     */
    private void fireIntegrationChangeEvent(Integration integration,
            int eventType) {
        IntegrationChangeEvent _event =
                new IntegrationChangeEvent(eventType, integration);
        Iterator _iter = new ArrayList(listeners).iterator();
        while (_iter.hasNext()) {
            IntegrationChangeListener _listener =
                    (IntegrationChangeListener) _iter.next();
            _listener.integrationChanged(_event);
        }
    }
}
