/*
 * Keeps one target instance per interface name for the life of the policy, creating it on first
 * request through the base class and reusing it on later calls. getTargetInstance is synchronized
 * around the shared map, and a retry forces a new instance that replaces the cached one. dispose
 * first lets the base class release the provider, then destroys or disposes each cached instance.
 */
package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.utils.api.IDisposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.server.ServiceLifecycle;

/**
 * Simple activation policy where one target instance per interface is created and cached.
 */
public class ApplicationActivationPolicy extends AbstractActivationPolicy {

    /** Name constant for the activation policy. */
    public static final String NAME = "application";

    /**
     * Maps interface name to its cached target instance.
     */
    private Map instanceMap = new HashMap(11);

    public String getName() {
        return NAME;
    }

    public synchronized Object getTargetInstance(WSCallRequest request,
                                                 int retryNumber)
            throws TargetException {
        String intf = request.getInterfaceName();
        Object instance = instanceMap.get(intf);
        // A retry (retryNumber above 0) creates a new instance even when one is cached; e.g. retry
        // 1 for an interface overwrites the earlier entry in the map.
        if (instance == null || retryNumber > 0) {
            instance = createTargetInstance(request, retryNumber);
            instanceMap.put(intf, instance);
        }
        return instance;
    }

    public void releaseTargetInstance(Object instance) {
        // not required
    }

    public int getTimeout() {
        // Overrides the base value derived from the configured seconds and always returns -1.
        return -1;
    }

    /**
     * Counts cached interfaces, one entry per interface name requested so far.
     */
    public int getTargetInstanceCount() {
        return instanceMap.size();
    }

    public void dispose() {
        super.dispose();
        // The map is detached and the field nulled before the instances are walked, so the loop
        // works on its local reference.
        Map tmp = instanceMap;
        instanceMap = null;
        if (tmp != null) {
            Iterator iter = tmp.values().iterator();
            while (iter.hasNext()) {
                Object instance = iter.next();
                // ServiceLifecycle is checked first, so an instance implementing both interfaces
                // gets only destroy(); instances implementing neither are simply dropped.
                if (instance instanceof ServiceLifecycle) {
                    ((ServiceLifecycle) instance).destroy();
                } else if (instance instanceof IDisposable) {
                    ((IDisposable) instance).dispose();
                }
            }
        }
    }
}
