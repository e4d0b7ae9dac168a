/*
 * Keeps the router's destination templates in memory and ties them to one file-backed config
 * store. The constructor opens a store for the given file and then calls load, which reads the
 * template list saved under STORE_ID. The add, remove and setDestinationTypes methods only change
 * that in-memory list, so the file is only touched when store saves the list and writes the store.
 * Load and save failures of any kind come back as RouterConfigurationException with the file's
 * absolute path.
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
 * Top level object containing destination types.
 * These objects are used to store and retrieve the destination types assigned to the Router.
 */
public class DestinationTemplates implements Serializable {

    /**
     * The QName object that represents the XML namespace URI/name for this
     * configuration.
     */
    public static final QName STORE_ROOT = new QName(
            "http://www.jalmedex.com/capeconnect/50/destinations-types",
            "CapeConnect");
    
    /**
     * The id under which the destination types are stored in the config store.
     */
    public static final String STORE_ID = "destinationTypes";

    private static final I18NHelper resources = I18NHelper.getInstance(DestinationTemplates.class);

    /**
     * Starts as an empty list so the field is never null before load runs; load replaces it with
     * whatever the store returns.
     */
    private DestinationTemplateListConfig destinationTypes = new DestinationTemplateListConfig();
    private File destinationTemplateFileLoc;
    /**
     * Set in the constructor, then reassigned on every load call, so store writes through the
     * store obtained by the latest load.
     */
    private ConfigStore store;


    public DestinationTemplates(File destinationTemplateFileLoc) throws RouterConfigurationException {
        try {
            this.destinationTemplateFileLoc = destinationTemplateFileLoc;
            // Any failure here, including a file that cannot be turned into a URL, is reported as
            // a load error before load is reached.
            this.store = new FileConfigStore(destinationTemplateFileLoc.toURL(), STORE_ROOT);
        } catch (Exception e) {
            throw new RouterConfigurationException(resources.msg("load.error", destinationTemplateFileLoc.getAbsolutePath()), e);
        }
        load();
    }


    public void load() throws RouterConfigurationException {
        try {
            this.store = ConfigStore.getConfigStore(destinationTemplateFileLoc.toURL(), false);
            // The cast assumes the object under STORE_ID is a DestinationTemplateListConfig; a
            // mismatch throws ClassCastException, which the Throwable catch turns into a load
            // error.
            destinationTypes = (DestinationTemplateListConfig)store.getObject(STORE_ID, DestinationTemplateListConfig.class);
        } catch (Throwable e) {
            throw new RouterConfigurationException(resources.msg("load.error", destinationTemplateFileLoc.getAbsolutePath()), e);
        }
    }


    public synchronized void store() throws RouterConfigurationException {
        try {
            // The current list is saved into the store first and write is called after it; both
            // catch branches report the same save message.
            store.saveObject(STORE_ID, destinationTypes);
            store.write();
        } catch (ConfigStoreException e) {
            throw new RouterConfigurationException(resources.msg("save.error", destinationTemplateFileLoc.getAbsolutePath()), e);
        }catch (Throwable t) {
            throw new RouterConfigurationException(resources.msg("save.error", destinationTemplateFileLoc.getAbsolutePath()), t);
        }
    }

    public synchronized void add(TemplateConfig aDestinationTemplate) throws RouterConfigurationException {
        destinationTypes.add(aDestinationTemplate);
    }


    public synchronized void remove(TemplateConfig aDestinationTemplate) {
        destinationTypes.remove(aDestinationTemplate);
    }


    /**
     * Returns the live list field itself, without locking, so changes made through it bypass the
     * synchronisation that add and remove use.
     */
    public DestinationTemplateListConfig getDestinationTypes() {
        return this.destinationTypes;
    }


    public synchronized void setDestinationTypes(DestinationTemplateListConfig destinationTypes) {
        this.destinationTypes = destinationTypes;
    }
}
