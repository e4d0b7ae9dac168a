package com.jalmedex.capeconnect.integration;

import com.jalmedex.utils.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The params for the Integration Regsitry Module. This is the data that is
 * loaded into the registry during startup.
 *
 */
public class IntegrationRegistryParams implements Serializable {

    /**
     * The array is kept sorted by name (Integration.compareTo) after add and setIntegrations.
     */
    private Integration[] integration = new Integration[0];

    public IntegrationRegistryParams() {
    }

    /**
     * Adds an integration library to the list if it doesn't already exist.
     * If the name exists, then the integration library is replaced in the
     * list.
     */
    public void add(Integration anIntegration) {
        Integration[] _integs = integration;

        ArrayList _list = new ArrayList();
        boolean _exists = false;

        for (int i = 0; i < _integs.length; i++) {
            _list.add(_integs[i]);
            // Entries are matched by name, not by equals, so at most one entry per name is kept.
            if (_integs[i].getName().equals(anIntegration.getName())) {
                // replace element
                _integs[i] = anIntegration;
                _exists = true;
                break;
            }
        }
        if (!_exists) {
            // add to collection
            _list.add(anIntegration);
            // convert collection to array
            integration =
                    (Integration[]) _list.toArray(new Integration[_list.size()]);
        }
        // Sorting after the add keeps the array ordered by name when a new entry lands at the end.
        Arrays.sort(integration);
    }

    /**
     * Removes an integration library from the registry if it exists.
     */
    public void remove(Integration anIntegration) {
        Integration[] _integs = integration;

        ArrayList _list = new ArrayList();
        for (int i = 0; i < _integs.length; i++) {
            // Removal is by name, so an entry with the same name but other fields is still
            // removed.
            if (!_integs[i].getName().equals(anIntegration.getName())) {
                _list.add(_integs[i]);
            }
        }

        // convert collection to array
        integration =
                (Integration[]) _list.toArray(new Integration[_list.size()]);
    }

    /**
     * Returns the list of integrations that was loaded into the registry.
     */
    public Integration[] getIntegrations() {
        return integration;
    }

    public void setIntegrations(Integration[] integrations) {
        // The array given is stored and then sorted in place, so the caller's array is reordered
        // too.
        this.integration = integrations;

        Arrays.sort(integration);
    }

    /**
     * @param o
     *            The reference object with which to compare.
     * @return True if this object is the same as the o argument; false
     *         otherwise.
     */
    public boolean equals(Object o) {
        if (!(o instanceof IntegrationRegistryParams)) {
            return false;
        }
        IntegrationRegistryParams aParams = (IntegrationRegistryParams) o;
        if (!ArrayUtils.equals(integration, aParams.integration)) {
            return false;
        }
        return true;

    }

    public int hashCode() {
        return ArrayUtils.hashCode(integration);
    }

    public String toString() {
        return super.toString() + ",integrations=" + Arrays.toString(getIntegrations());
    }

}
