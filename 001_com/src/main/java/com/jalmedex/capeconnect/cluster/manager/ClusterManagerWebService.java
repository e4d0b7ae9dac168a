package com.jalmedex.capeconnect.cluster.manager;

import java.net.URI;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface for the CapeConnect server cluster manager webservice.
 * NB. This interface must conform to remote method constraints.
 * @see ClusterManager for the general description of this interface.
 *
 */
public interface ClusterManagerWebService extends Remote {
    
    /**
     * Set the name of the cluster.
     *
     * @param clusterNameArg The name of the cluster to which we may optionally join.
     * @throws ClusterManagerWebServiceException
     */
    public void setClusterName(final String clusterNameArg) throws ClusterManagerWebServiceException, RemoteException;


     /**
     * Get the name of the cluster.
     *
     * @return The name of the cluster to which we may optionally join.
     * @throws ClusterManagerWebServiceException
     */
    public String getClusterName() throws ClusterManagerWebServiceException, RemoteException;


    /**
     * Set the flag describing whether to autoJoinCluster on startup.
     *
     * @param joinClusterOnStartup The flag describing whether we should automatically connect
     * to the cluster on startup.
     * @throws ClusterManagerWebServiceException
     */
    public void setJoinClusterOnStartup(final boolean joinClusterOnStartup) throws ClusterManagerWebServiceException,RemoteException;


     /**
     * Get the flag describing whether to autoJoinCluster on startup.
     *
     * @return The flag describing whether we should automatically connect
     * to the cluster on startup.
     * @throws ClusterManagerWebServiceException
     */
    public boolean getJoinClusterOnStartup() throws ClusterManagerWebServiceException, RemoteException;


    /**
     * Returns true if this server is currently joined to a CapeConnect cluster.
     *
     * @return A boolean flag indicating if this server is currently joined to a
     *         CapeConnect cluster.
     * @throws ClusterManagerWebServiceException
     * @throws RemoteException
     */
    public boolean isJoinedToCluster() throws ClusterManagerWebServiceException, RemoteException;

    /**
     * Join the CapeConnect server to the cluster it is configured for.
     * (see {@link ClusterManager#autoJoinCluster(com.jalmedex.capeconnect.wscontainer.IApplicationsContainer, boolean)} for details)
     * <BR>
     * @throws ClusterManagerWebServiceJoinException
     */
    public void joinCluster() throws ClusterManagerWebServiceJoinException, RemoteException;

    /**
     * Returns a list of the URIs for the servers that are nodes in the joined CapeConnect cluster.
     * <BR>
     * @return A list of the URIs for the servers that are nodes in the joined CapeConnect cluster.
     * @throws ClusterManagerWebServiceException the cluster is not joined.
     * @throws RemoteException
     */
    public URI[] getClusterMemberURIs() throws ClusterManagerWebServiceException, RemoteException;


    /**
     * Returns a list of the URLs for the HTTP transport servers that are nodes in the joined CapeConnect cluster.
     * <BR>
     * @return A list of the URLs for the servers that are nodes in the joined CapeConnect cluster.
     * @throws ClusterManagerWebServiceException  the cluster is not joined.
      *@throws RemoteException
     */
    public URL[] getHTTPTransportURLs() throws ClusterManagerWebServiceException, RemoteException;

    /**
     * Disconnect the container from the CapeConnect cluster.
     * (see {@link ClusterManager#leaveCluster()} for details)
     * <BR>
     * @throws ClusterManagerWebServiceException
     * @throws RemoteException
     */
    public void leaveCluster() throws ClusterManagerWebServiceException, RemoteException;

}
