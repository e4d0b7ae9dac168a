/*
 * Keeps a list of fault descriptions plus a map from Class to fault. A mapping is recorded only
 * for a fault already added, so addFault must come first.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implementation of Faults.
 */
public class FaultsImpl implements Faults {
    private final List faults = new ArrayList(3);
    /**
     * Read-only view over faults, so callers see later additions but cannot change the list.
     */
    private List faultsRO = Collections.unmodifiableList(faults);
    private Map faultsMap = CollectionsFactory.createMap(3);

    public synchronized void addFault(FaultInfo fault) {
        if (fault != null) {
            faults.add(fault);
        }
    }
    public List getFaultInfos() {
        return faultsRO;
    }
    public void addFaultMapping(Class className, FaultInfo faultInfo) {
        // contains uses equals; a mapping for an unknown fault is dropped without error, and a
        // repeated class replaces its earlier mapping.
        if (faults.contains(faultInfo)) {
            faultsMap.put(className, faultInfo);
        }
    }
    public FaultInfo getFaultInfo(Class className) {
        return (FaultInfo) faultsMap.get(className);
    }
}
