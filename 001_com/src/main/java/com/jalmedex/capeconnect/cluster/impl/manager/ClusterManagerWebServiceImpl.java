package com.jalmedex.capeconnect.cluster.impl.manager;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.cluster.config.ClusterConfig;
import com.jalmedex.capeconnect.cluster.impl.member.component.AbstractComponentCallback;
import com.jalmedex.capeconnect.cluster.manager.ClusterManager;
import com.jalmedex.capeconnect.cluster.manager.ClusterManagerWebService;
import com.jalmedex.capeconnect.cluster.manager.ClusterManagerWebServiceException;
import com.jalmedex.capeconnect.cluster.manager.ClusterManagerWebServiceJoinException;
import com.jalmedex.capeconnect.cluster.member.ClusterMemberServices;
import com.jalmedex.capeconnect.cluster.member.ClusterServicesLocator;
import com.jalmedex.capeconnect.cluster.member.MemberConstants;
import com.jalmedex.capeconnect.cluster.member.MemberException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMemberServices;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.wscontainer.IApplicationsContainer;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * The web service implementation that clients will use to interact with
 * cluster membership. This service will register in the component framework,
 * but is not a full blown component member.
 *
 * @see com.jalmedex.capeconnect.cluster.manager.ClusterManagerWebService
 */
public class ClusterManagerWebServiceImpl implements ClusterManagerWebService, ServiceLifecycle {

    private static final Logger logger = LogControl.getLogger(ClusterManagerWebServiceImpl.class);
    /**
     * The message bundle for exceptions
     */
    protected final static I18NHelper resources = I18NHelper.getInstance("CapeConnectResourceBundle", MemberConstants.class.getClassLoader());

    /**
     * Used both to register the callback and as the target of sendMessage, so it must be the same
     * on every member.
     */
    private static final String CLUSTER_WEBSERVICE_COMPONENT_NAME = "clusteringWebService";

    /**
     * Init parameter name; its value is a whole number of seconds.
     */
    private static final String CLUSTER_WEBSERVICE_COORD_TIMEOUT_PARAM = "cluster.join.coordination.timeout.seconds";

    /**
     * The cluster manager, used to join/leave a cluster.
     */
    private ClusterManager clusterManager = null;
    /**
     * Cluster member services.
     */
    private ClusterMemberServices clusterMemberServices = null;
    /**
     * Component member services.
     */
    private ComponentMemberServices componentMemberServices = null;
    /**
     * The application container that indicates when applications are deployed.
     */
    private IApplicationsContainer wsAppContainer;

    /**
     * Join timeout seconds.
     */
    private long joinTimeoutSecs;

    /**
     * Initialise method from <code>ServiceLifecycle</code>.
     * Obtains the ClusterManager and ClusterMemberServices.
     *
     * @param context the <code>ServerApplicationContext</code> of this service
     * @exception ServiceException if an error occurs
     */
    public void init(Object context) throws ServiceException {
        // The context must be a ServerApplicationContext; any other type fails here with a
        // ClassCastException.
        ServerApplicationContext srvAppContext = (ServerApplicationContext) context;

        Map params = srvAppContext.getInitParams();

        String timeoutVal = (String) params.get(CLUSTER_WEBSERVICE_COORD_TIMEOUT_PARAM);
        // Default of 30 seconds, used when the init parameter is absent or blank.
        joinTimeoutSecs = MemberConstants.DEFAULT_JOIN_APP_SYNC_TIMEOUT_SECS;
        // A non-numeric value makes parseLong throw NumberFormatException, which leaves init
        // unchecked rather than as a ServiceException.
        if (!StringUtils.isNullOrEmpty(timeoutVal, true)) joinTimeoutSecs = Long.parseLong(timeoutVal);

        wsAppContainer = srvAppContext.getWSContainer();
        // The container is required because joinCluster and leaveCluster both pass it on to
        // coordinate application deployment.
        if (wsAppContainer == null) {
            throw new ServiceException(resources.msg("capeconnect.cluster.manager.services.init.nocontainer"));
        }

        init();
    }

    private void init() throws ServiceException {

        try {
            locateClusterServices();
            // Registering under the shared component name lets other members' sendMessage calls
            // reach this instance's callback.
            componentMemberServices.registerComponent(CLUSTER_WEBSERVICE_COMPONENT_NAME, new ClusteringWebServiceComponentCallback());
        } catch (Exception e) {
            // Any failure, including a locator not yet set in the factory, surfaces as a
            // ServiceException.
            throw new ServiceException(resources.msg("capeconnect.cluster.manager.services.init.general.error", new Object[]{e.getLocalizedMessage()}), e);
        }
    }

    /**
     * Destroy method from <code>ServiceLifecycle</code>.
     * Not used.
     *
     */
    public void destroy() {
    }

    /**
     * Sets the name of the cluster to join.
     *
     * @param newClusterName The cluster name.
     * @exception ClusterManagerWebServiceException If this node already belongs to a cluster.
     */
    public synchronized void setClusterName(String newClusterName) throws ClusterManagerWebServiceException {
        locateClusterServices();
        // The cluster name can only change while this node is not joined.
        if (clusterManager.isJoinedToCluster()) {
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.clustername.change.not.possible",
                            new Object[]{newClusterName, clusterMemberServices.getClusterName()}));
        } else {
            try {
                ClusterConfig clusterConfig = clusterManager.getClusterConfig();
                clusterConfig.setClusterName(newClusterName);
                // Only the config held by the manager is updated here; nothing is written to the
                // config store.
                clusterManager.updateClusterConfig(clusterConfig);

                //This forces a change to the ClusterMemberServices impl
                clusterMemberServices = null;
                // Clearing these makes the next locateClusterServices call fetch all three
                // services afresh from the locator.
                componentMemberServices = null;
            } catch (MemberException e) {
                throw new ClusterManagerWebServiceException(
                        resources.msg("capeconnect.cluster.manager.clustername.change.error",
                                new Object[]{newClusterName, e.getMessage()}), e);
            }
        }
    }

    /**
     * Returns the name of the cluster this node is associated with.
     *
     * @return The cluster name for this CapeConnect instance.
     */
    public synchronized String getClusterName() throws ClusterManagerWebServiceException {
        locateClusterServices();
        return clusterManager.getClusterConfig().getClusterName();
    }

    /**
     * Set the property to automatically join the cluster on startup.  This change
     * will be persisted to the config store.
     *
     * @param joinOnStartup true if the server should join the domain on startup, false if it should remain unjoined on startup.
     */
    public synchronized void setJoinClusterOnStartup(boolean joinOnStartup) throws ClusterManagerWebServiceException {
        locateClusterServices();

        try {
            ClusterConfig clusterConfig = clusterManager.getClusterConfig();
            clusterConfig.setJoinClusterOnStartup(joinOnStartup);
            // The in-memory config changes first; if the config store update below fails, that
            // change stays in effect.
            clusterManager.setClusterConfig(clusterConfig);

            ConfigStore configStore = ConfigStore.getConfigStore(clusterManager.getConfigStoreURL());
            ServerConfig serverConfig = (ServerConfig) configStore.getObject("ServerConfig", ServerConfig.class);
            serverConfig.setClusterConfig(clusterConfig);
            configStore.saveObject("ServerConfig", serverConfig);
            // saveObject only stages the change; write commits it to the store.
            configStore.write();

        } catch (MemberException e) {
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.autojoin.change.error",
                            new Object[]{e.getMessage()}), e);
        } catch (ConfigStoreException e) {
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.autojoin.change.error",
                            new Object[]{e.getMessage()}), e);
        }
    }

    /**
     * Returns whether the server should join the domain on startup.
     *
     * @return true if the server should join the domain on startup, false if it should remain unjoined on startup.
     */
    public synchronized boolean getJoinClusterOnStartup() throws ClusterManagerWebServiceException {
        locateClusterServices();
        return clusterManager.getClusterConfig().isJoinClusterOnStartup();
    }

    /**
     * Returns whether this server is joined to a cluster.
     *
     * @return true if this server is joined to a cluster, false if it is not.
     */
    public synchronized boolean isJoinedToCluster() throws ClusterManagerWebServiceException {
        locateClusterServices();
        return clusterManager.isJoinedToCluster();
    }

    /**
     * Joins the cluster (by cluster name)
     *
     * @exception ClusterManagerWebServiceJoinException If an exception occurred.
     */
    public synchronized void joinCluster() throws ClusterManagerWebServiceJoinException {
        try {
            // Like the other operations, this locates the services first, since a cluster name
            // change clears them.
            locateClusterServices();
            clusterManager.joinClusterWithSynchronizedAppCoordination(wsAppContainer, joinTimeoutSecs, true);

        } catch (Exception e) {
            // With debug on, the full stack trace is logged; otherwise a single error line with
            // the cluster name is logged.
            if (logger.isDebugEnabled()) {
                logger.debug("error servicing joinCluster request", e);
            } else {
                String clusterName = null;
                try {
                    clusterName = getClusterName();
                } catch (Exception err) {
                    // If the name lookup fails, its message is logged in place of the name, so
                    // logging never throws here.
                    clusterName = err.getMessage();
                }
                logger.error(resources.msg("capeconnect.cluster.manager.cluster.join.error",
                        new Object[]{clusterName, e.getLocalizedMessage()}));
            }

            ClusterManagerWebServiceJoinException je =
                    new ClusterManagerWebServiceJoinException(resources.msg("capeconnect.cluster.manager.cluster.join.error",
                            new Object[]{clusterMemberServices.getClusterName(), e.getMessage()}));
            // Tells the caller whether the node ended up joined despite the error.
            je.setJoined(clusterManager.isJoinedToCluster());
            throw je;
        }
    }

    /**
     * Returns an array of member URIs in the cluster.
     *
     * @return Array of member URIS.
     */
    public synchronized URI[] getClusterMemberURIs() throws ClusterManagerWebServiceException {
        locateClusterServices();

        // The member list is only available while joined.
        if (!clusterManager.isJoinedToCluster()) {
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.operation.not.possible", new Object[]{getClusterName()}));
        }

        try {
            return clusterMemberServices.getClusterMemberURIs();
        } catch (MemberException e) {
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.cluster.getmembers.error",
                            new Object[]{clusterMemberServices.getClusterName(), e.getMessage()}));
        }
    }

    /**
     * Returns an array of transport URLs in the cluster.
     *
     * @return Array of transport URLs.
     */
    public synchronized URL[] getHTTPTransportURLs() throws ClusterManagerWebServiceException {
        locateClusterServices();

        if (!clusterManager.isJoinedToCluster()) {
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.operation.not.possible", new Object[]{getClusterName()}));
        }

        try {
            // A set collapses members that report the same URL; HashSet keeps no order and accepts
            // one null from a member that answered null.
            Set urlSet = new HashSet();
            // This is a reentrant call: the thread already holds this object's monitor, so the
            // synchronized call does not block.
            URI[] memberURIs = getClusterMemberURIs();
            for (int i = 0; i < memberURIs.length; i++) {
                // Each reply comes from that member's ClusteringWebServiceComponentCallback and is
                // cast to URL.
                URL memberTransportURL =
                        (URL) componentMemberServices.sendMessage(memberURIs[i],
                                CLUSTER_WEBSERVICE_COMPONENT_NAME,
                                ClusteringWebServiceComponentCallback.GET_HTTP_TRANSPORT_URL_MESSAGE);
                urlSet.add(memberTransportURL);
            }

            return (URL[]) urlSet.toArray(new URL[urlSet.size()]);
        } catch (Exception e) {
            // A failure on any single member fails the whole call; no partial list is returned.
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.cluster.gettransports.error",
                            new Object[]{clusterMemberServices.getClusterName(), e.getMessage()}));
        }
    }

    /**
     * Removes the local CapeConnect server from the cluster.
     *
     * @exception ClusterManagerWebServiceException If an exception occurred.
     */
    public synchronized void leaveCluster()
            throws ClusterManagerWebServiceException {

        try {
            locateClusterServices();
            clusterManager.leaveClusterWithSynchronizedAppCoordination(wsAppContainer);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("error servicing leaveCluster request", e);
            } else {
                logger.error(resources.msg("capeconnect.cluster.manager.cluster.leave.error",
                        new Object[]{getClusterName(), e.getLocalizedMessage()}));
            }
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.cluster.leave.error",
                            new Object[]{getClusterName(), e.getLocalizedMessage()}),
                    e);
        }
    }

    /**
     * This is called by the cluster message handler and returns the HTTP
     * transport URL of this local cluster member.
     *
     * @return Returns this member's HTTP transport URL, or null on error.
     *
     */
    URL getHTTPTransportURL() {
        // Errors are logged and turned into null so the callback can still answer the requesting
        // member.
        try {
            locateClusterServices();
            return clusterManager.getHTTPTransportURL();
        } catch (Exception e) {
            logger.error("error getting transport url for member ", e);
            return null;
        }
    }

    /**
     * Locates the Cluster services.
     *
     * @exception ClusterManagerWebServiceException If an exception occurred.
     */
    private void locateClusterServices()
            throws ClusterManagerWebServiceException {

        // Services are fetched lazily, and all three are refetched if any one is missing.
        if (clusterManager == null || clusterMemberServices == null || componentMemberServices == null) {
            try {
                ClusterServicesLocator clusterServicesLocator = ClusterServicesLocatorFactory.getClusterServicesLocator();

                clusterManager = clusterServicesLocator.getClusterManager();
                clusterMemberServices = clusterServicesLocator.getClusterMemberServices();
                componentMemberServices = clusterServicesLocator.getComponentMemberServices();
            } catch (MemberException e) {
                throw new ClusterManagerWebServiceException(
                        resources.msg("capeconnect.cluster.manager.services.location.error",
                                new Object[]{e.getLocalizedMessage()}), e);
            }
        }

        // Only the manager and the member services are checked here.
        if (clusterManager == null || clusterMemberServices == null) {
            throw new ClusterManagerWebServiceException(
                    resources.msg("capeconnect.cluster.manager.services.init.error"));
        }
    }

    /**
     * Cluster module callback.
     * Handles "Get HTTP transport URL" messages sent from other CapeConnect instances.
     *
     */
    private class ClusteringWebServiceComponentCallback extends AbstractComponentCallback {

        /**
         * Both the sender and the receiver use this exact string; it is compared with equals.
         */
        public static final String GET_HTTP_TRANSPORT_URL_MESSAGE = "Get HTTP Transport URL";

        /**
         * Default Constructor
         */
        public ClusteringWebServiceComponentCallback() {
        }

        /**
         * Handles a message sent by another CapeConnect instance.
         * This implementation handles a message of type String that has a value of "Get HTTP Transport URL".
         *
         * @param message a String value.
         * @return Serializable instance of response URL
         * @exception ComponentException if the message is not recognised
         */
        public Serializable sendMessage(Serializable message) throws ComponentException {
            // Only a message equal to this exact string is recognised; anything else gets a
            // ComponentException.
            if (message.equals(GET_HTTP_TRANSPORT_URL_MESSAGE)) {
                // Delegates to the enclosing service instance that registered this callback.
                return ClusterManagerWebServiceImpl.this.getHTTPTransportURL();
            } else {
                throw new ComponentException(
                        new ResourceKey("capeconnect.cluster.manager.services.unknown.cluster.message"));
            }
        }
    }
}
