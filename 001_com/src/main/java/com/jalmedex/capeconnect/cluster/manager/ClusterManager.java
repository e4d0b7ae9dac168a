/*
 * Declares the contract for managing this server's place in a cluster: it holds the configuration
 * store URL and the cluster configuration, exposes the HTTP and HTTPS transport URLs, and joins or
 * leaves the cluster either directly or in step with an applications container. Member-level
 * failures surface as MemberException, while the container-coordinated variants may also raise
 * ComponentException and WSContainerException.
 */
package com.jalmedex.capeconnect.cluster.manager;

import com.jalmedex.capeconnect.cluster.config.ClusterConfig;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.wscontainer.IApplicationsContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;

import java.net.URL;

public interface ClusterManager
{   
    public void        setConfigStoreURL(URL cfgURL);
    public URL         getConfigStoreURL();
    public URL         getHTTPSTransportURL() throws MemberException;
    public URL         getHTTPTransportURL() throws MemberException;
    public void        setClusterConfig(ClusterConfig clusterCfg)            throws MemberException;
    public void        setModuleRegistry(ModuleRegistry moduleRegistry);
    public ClusterConfig getClusterConfig();
    public void        updateClusterConfig(ClusterConfig clusterCfg)         throws MemberException;
    public void        init()                                                throws MemberException;
    public boolean     isJoinedToCluster();
    public void        autoJoinCluster(IApplicationsContainer appContainer, boolean requireAppStartSynch)
                                                                             throws ComponentException, MemberException, WSContainerException;
    public void        joinCluster()                                         throws MemberException;
    /**
     * Unlike joinCluster, this variant takes the applications container, a load timeout in seconds
     * and a flag choosing whether application loading must be synchronized across the cluster.
     */
    public void        joinClusterWithSynchronizedAppCoordination(
                            IApplicationsContainer appContainer,
                            long appLoadTimeoutSecs,
                            boolean requireAppLoadSynchronization)           throws MemberException, ComponentException, WSContainerException;
    public void        leaveCluster()                                        throws MemberException;
    /**
     * Counterpart of the coordinated join: it takes only the container, with no timeout or
     * synchronization flag.
     */
    public void leaveClusterWithSynchronizedAppCoordination(IApplicationsContainer appContainer) throws WSContainerException, MemberException,
            ComponentException;
}
