package com.jalmedex.capeconnect.cluster.impl.manager;

import com.jalmedex.capeconnect.cluster.member.ClusterServicesLocator;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.resource.ResourceKey;

/**
 * Factory to obtain the single instance of the CapeConnect Cluster Services locator.
 *
 */
public class ClusterServicesLocatorFactory {

    /**
     * The instance set through setClusterServicesLocator.
     */
    private static ClusterServicesLocator SINGLETON_INSTANCE = null;

    /**
     * Return the single instance of the ClusterServicesLocator.
     *
     * @return Single instance of ClusterServicesLocator
     * @exception MemberException If the instance is not available.
     */
    public static synchronized ClusterServicesLocator getClusterServicesLocator()
            throws MemberException {
        // Callers get a MemberException instead of null until an instance has been set.
        if (SINGLETON_INSTANCE != null) {
            return SINGLETON_INSTANCE;
        } else {
            throw new MemberException(new ResourceKey("capeconnect.cluster.module.serviceslocator.error.noinstance"));
        }
    }

    /**
     * Sets the single instance of the ClusterServicesLocator.
     *
     * @param singletonInstance The instance to be used by the system.
     */
    static synchronized void setClusterServicesLocator(ClusterServicesLocator singletonInstance) {
        // Passing null clears the instance, so later lookups fail again.
        SINGLETON_INSTANCE = singletonInstance;
    }
}
