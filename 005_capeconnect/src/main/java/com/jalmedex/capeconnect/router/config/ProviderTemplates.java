/*
 * Holds the router's provider templates in memory and binds them to a single file-backed config
 * store. Construction opens a store for the file and immediately runs load, which fetches the
 * template list kept under STORE_ID. The add, remove and setProviderTypes methods alter only the
 * in-memory list; store must be called to save it into the store and write it out. Every load or
 * save failure is rethrown as RouterConfigurationException naming the file's absolute path.
 */
package com.jalmedex.capeconnect.router.config;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * Top level object containing provider types.
 * These objects are used to store and retrieve the provider types assigned to the Router.
 */
public class ProviderTemplates implements Serializable {

    /**
     * The QName object that represents the XML namespace URI/name for this
     * configuration.
     */
    public static final QName STORE_ROOT = new QName(
            "http://www.jalmedex.com/capeconnect/50/provider-types",
            "CapeConnect");
    
    /**
     * The id under which the provider types are stored in the config store.
     */
    public static final String STORE_ID = "providerTypes";

    private static final I18NHelper resources = I18NHelper.getInstance(ProviderTemplates.class);

    /**
     * Begins as an empty list so the field is non-null until load swaps in the stored one.
     */
    private ProviderTemplateListConfig providerTypes = new ProviderTemplateListConfig();
    private File providerTemplateFileLoc;
    private ConfigStore store;


    public ProviderTemplates(File providerTemplateFileLoc) throws RouterConfigurationException {
        try {
            this.providerTemplateFileLoc = providerTemplateFileLoc;
            // An error here, such as a file that cannot be converted to a URL, is reported as a
            // load error and load is not called.
            this.store = new FileConfigStore(providerTemplateFileLoc.toURL(), STORE_ROOT);
        } catch (Exception e) {
            throw new RouterConfigurationException(resources.msg("load.error", providerTemplateFileLoc.getAbsolutePath()), e);
        }
        load();
    }


    public void load() throws RouterConfigurationException {
        try {
            // The store is fetched again on each load and replaces the one made in the
            // constructor; store later writes through this one.
            this.store = ConfigStore.getConfigStore(providerTemplateFileLoc.toURL(), false);
            // If the stored object is not a ProviderTemplateListConfig, the cast fails and the
            // Throwable catch reports it as a load error.
            providerTypes = (ProviderTemplateListConfig) store.getObject(STORE_ID, ProviderTemplateListConfig.class);
        } catch (Throwable e) {
            throw new RouterConfigurationException(resources.msg("load.error", providerTemplateFileLoc.getAbsolutePath()), e);
        }
    }


    public synchronized void store() throws RouterConfigurationException {
        try {
            // The list is saved under STORE_ID before write is called on the store.
            store.saveObject(STORE_ID, providerTypes);
            store.write();
        } catch (ConfigStoreException e) {
            throw new RouterConfigurationException(resources.msg("save.error", providerTemplateFileLoc.getAbsolutePath()), e);
        } catch (Throwable t) {
            throw new RouterConfigurationException(resources.msg("save.error", providerTemplateFileLoc.getAbsolutePath()), t);
        }
    }

    public synchronized void add(TemplateConfig aProviderTemplate) throws RouterConfigurationException {
        providerTypes.add(aProviderTemplate);
    }


    public synchronized void remove(TemplateConfig aProviderTemplate) {
        providerTypes.remove(aProviderTemplate);
    }


    /**
     * Hands out the live list field without locking, so callers changing it directly skip the
     * synchronisation of add and remove.
     */
    public ProviderTemplateListConfig getProviderTypes() {
        return this.providerTypes;
    }


    public synchronized void setProviderTypes(ProviderTemplateListConfig providerTypes) {
        this.providerTypes = providerTypes;
    }
}
