/*
 * Single lookup point for the cluster member services, the component member services and the
 * ClusterManager; none of its accessors declares a checked exception.
 */
package com.jalmedex.capeconnect.cluster.member;

import com.jalmedex.capeconnect.cluster.manager.ClusterManager;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMemberServices;

public interface ClusterServicesLocator {
    public ClusterMemberServices getClusterMemberServices();
    public ComponentMemberServices getComponentMemberServices();
    public ClusterManager getClusterManager();
}
