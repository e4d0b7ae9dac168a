package com.jalmedex.capeconnect.router.config;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple JavaBean implementation of a set of Destination type definition records.
 * This class forms part of the configuration for the CapeConnect Router.
 */
public class DestinationTemplateListConfig implements Serializable {

    private static final I18NHelper resources = I18NHelper.getInstance(DestinationTemplateListConfig.class);
    /**
     * Starts empty, not null; add and remove swap in a new array, so an array returned by
     * getDestinationTypes keeps its old contents.
     */
    private TemplateConfig[] destinationType = new TemplateConfig[0];


    /**
     * Adds a new destination type to the list making sure types are not duplicated.
     * @param aDestinationTemplate the destination type to add
     */
    public void add(TemplateConfig aDestinationTemplate) throws RouterConfigurationException {
        ArrayList list = new ArrayList();
        if (destinationType != null) {
            for (int i = 0; i < destinationType.length; i++) {
                // Types are compared case-sensitively; on a duplicate the list stays as it was,
                // since the field is assigned only after the loop.
                if (destinationType[i].getType().equals(aDestinationTemplate.getType())) {
                    throw new RouterConfigurationException(resources.msg("destination.template.exists", aDestinationTemplate.getType()));
                }
                list.add(destinationType[i]);
            }
        }
        list.add(aDestinationTemplate);
        this.destinationType = (TemplateConfig[]) list.toArray(new TemplateConfig[list.size()]);
    }


    /**
     * Matches by type, not identity, so any template with the same type is dropped; an unknown
     * type changes nothing.
     */
    public void remove(TemplateConfig aDestinationTemplate) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < destinationType.length; i++) {
            if (!destinationType[i].getType().equals(aDestinationTemplate.getType())) {
                list.add(destinationType[i]);
            }
        }
        this.destinationType = (TemplateConfig[]) list.toArray(new TemplateConfig[list.size()]);
    }


    public TemplateConfig[] getDestinationTypes() {
        return this.destinationType;
    }


    /**
     * A new map is built on each call, keyed by type; if an array given to setDestinationTypes
     * holds two templates of one type, the later one wins.
     */
    public Map getDestinationTypesMap() {
        HashMap map = new HashMap();
        for (int i = 0; i < destinationType.length; i++) {
            map.put(destinationType[i].getType(), destinationType[i]);
        }
        return map;
    }


    /**
     * Determines if the supplied name is that of an existing destination configuration template.
     * @return 'true' if the name is in use; 'false' if not; 
     */    
    public boolean isNameInUse(String typeName) {
        for (int i=0; i < destinationType.length; i++) {
            if (destinationType[i].getType().equals(typeName)) {
                return true;
            }
        }
        return false;
    }


    public void setDestinationTypes(com.jalmedex.capeconnect.router.config.TemplateConfig[] destinationTypes) {
        // Keeps the caller's array and sorts it in place, so the caller sees the new order.
        this.destinationType = destinationTypes;
        Arrays.sort(destinationType);
    }
}
