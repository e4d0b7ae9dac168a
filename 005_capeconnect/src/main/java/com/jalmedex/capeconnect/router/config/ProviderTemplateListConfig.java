package com.jalmedex.capeconnect.router.config;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple JavaBean implementation of a set of Provider type definition records.
 * This class forms part of the configuration for the CapeConnect Router.
 */
public class ProviderTemplateListConfig implements Serializable {

    private static final I18NHelper resources = I18NHelper.getInstance(ProviderTemplateListConfig.class);
    /**
     * Starts empty, not null; add and remove build a new array, so an array returned earlier by
     * getProviderTypes is not changed by later calls.
     */
    private TemplateConfig[] providerType = new TemplateConfig[0];


    /**
     * Adds a new provider type to the list making sure types are not duplicated.
     * @param aProviderTemplate the provider type to add
     */
    public void add(TemplateConfig aProviderTemplate) throws RouterConfigurationException {
        ArrayList list = new ArrayList();
        if (providerType != null) {
            for (int i = 0; i < providerType.length; i++) {
                // Types are compared case-sensitively; a duplicate throws before the field is
                // reassigned, leaving the list unchanged.
                if (providerType[i].getType().equals(aProviderTemplate.getType())) {
                    throw new RouterConfigurationException(resources.msg("provider.template.exists", aProviderTemplate.getType()));
                }
                list.add(providerType[i]);
            }
        }
        list.add(aProviderTemplate);
        this.providerType = (TemplateConfig[]) list.toArray(new TemplateConfig[list.size()]);
    }


    /**
     * Removes by type, not identity, dropping every template of that type; an unknown type leaves
     * the contents unchanged.
     */
    public void remove(TemplateConfig aProviderTemplate) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < providerType.length; i++) {
            if (!providerType[i].getType().equals(aProviderTemplate.getType())) {
                list.add(providerType[i]);
            }
        }
        this.providerType = (TemplateConfig[]) list.toArray(new TemplateConfig[list.size()]);
    }


    public TemplateConfig[] getProviderTypes() {
        return this.providerType;
    }


    /**
     * A fresh map is built per call, keyed by type; where an array given to setProviderTypes
     * repeats a type, the later template wins.
     */
    public Map getProviderTypesMap() {
        HashMap map = new HashMap();
        for (int i = 0; i < providerType.length; i++) {
            map.put(providerType[i].getType(), providerType[i]);
        }
        return map;
    }


    /**
     * Determines if the supplied name is that of an existing provider configuration template.
     * @return 'true' if the name is in use; 'false' if not; 
     */
    public boolean isNameInUse(String typeName) {
        for (int i=0; i < providerType.length; i++) {
            if (providerType[i].getType().equals(typeName)) {
                return true;
            }
        }
        return false;
    }


    public void setProviderTypes(TemplateConfig[] providerTypes) {
        // The field aliases the caller's array, which is sorted in place, so the caller sees the
        // new order.
        this.providerType = providerTypes;
        Arrays.sort(providerType);
    }
}
