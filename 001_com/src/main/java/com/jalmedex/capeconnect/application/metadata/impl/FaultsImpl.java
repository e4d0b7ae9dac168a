/*
 * Keeps an ordered list of fault descriptions and a map from Java class to one of those faults. A
 * mapping is stored only for a fault already added through addFault, so faults must be registered
 * before their classes are mapped.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.utils.DefaultPropertySupport;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FaultsImpl extends DefaultPropertySupport implements Faults {

    private final List faults = new ArrayList(3);

    /**
     * Read-only view over faults, so faults added later show through it.
     */
    private List faultsRO = Collections.unmodifiableList(faults);

    private Map faultsMap = CollectionsFactory.createMap(3);

    public synchronized void addFault(FaultInfo fault) {
        if (fault != null) {
            faults.add(fault);
        }
    }

    public java.util.List getFaultInfos() {
        return faultsRO;
    }

    public void addFaultMapping(Class className, FaultInfo faultInfo) {
        if (faults.contains(faultInfo)) {
            faultsMap.put(className, faultInfo);
        }
    }

    public FaultInfo getFaultInfo(Class className) {
        return (FaultInfo) faultsMap.get(className);
    }
}
