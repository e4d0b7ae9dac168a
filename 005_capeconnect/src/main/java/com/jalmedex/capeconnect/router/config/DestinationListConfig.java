package com.jalmedex.capeconnect.router.config;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Simple JavaBean implementation of a set of Destination definition records.
 * This class forms part of the configuration for the CapeConnect Router.
 */
public class DestinationListConfig implements Serializable {

    private static final I18NHelper resources = I18NHelper.getInstance(DestinationListConfig.class);
    /**
     * Starts empty, not null; add and remove build a new array, so an array returned earlier by
     * getDestinations is not changed by later calls.
     */
    private DestinationConfig[] destination = new DestinationConfig[0];


    /**
     * Adds a new destination to the list making sure names are not duplicated.
     * @param aDestination the destination to add
     */
    public void add(DestinationConfig aDestination) throws RouterConfigurationException {
        ArrayList list = new ArrayList();
        if (destination != null) {
            for (int i = 0; i < destination.length; i++) {
                // Names are compared case-sensitively; on a duplicate the field is untouched,
                // since it is assigned only after the loop.
                if (destination[i].getName().equals(aDestination.getName())) {
                    throw new RouterConfigurationException(resources.msg("duplicate.destination.name", aDestination.getName()));
                }
                list.add(destination[i]);
            }
        }
        list.add(aDestination);
        this.destination = (DestinationConfig[]) list.toArray(new DestinationConfig[list.size()]);
    }


    /**
     * Matches by name, not identity, dropping every entry with that name; an unknown name keeps
     * the same contents.
     */
    public void remove(DestinationConfig aDestination) {
        ArrayList list = new ArrayList();
        for (int i=0;i<destination.length;i++) {
            if (!destination[i].getName().equals(aDestination.getName())) {
                list.add(destination[i]);
            }
        }
        this.destination = (DestinationConfig[]) list.toArray(new DestinationConfig[list.size()]);
    }


    public DestinationConfig[] getDestinations() {
        return this.destination;
    }


    /**
     * Determines if the supplied name is that of an existing destination.
     * @return 'true' if the name is in use; 'false' if not; 
     */
    public boolean isNameInUse(String name) {
        for (int i=0; i < destination.length; i++) {
            if (destination[i].getName().equals(name)) {
                return true;
            }
        }
        return false;
    }


    public void setDestinations(DestinationConfig[] destination) {
        // The caller's array becomes the field itself, so later changes to it show through.
        this.destination = destination;
        Arrays.sort(destination, new Comparator() {
            public int compare(Object a, Object b) {
                return ((DestinationConfig) a).getName().compareTo(((DestinationConfig) b).getName());
            }
        });
    }
}
