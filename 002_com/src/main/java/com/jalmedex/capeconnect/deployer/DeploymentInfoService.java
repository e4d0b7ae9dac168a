package com.jalmedex.capeconnect.deployer;

import com.jalmedex.capeconnect.appmanager.data.AppDetails;

/**
 * Monitors services and threads running in the WebServiceManager
 * to return information for management purposes.
 *
 */
public interface DeploymentInfoService {

    /**
     * Return a set of all the deployment server names.
     *
     * @return String[] array of server names.
     */
    String[] getServerNames();

    /**
     * Return a list of server instances where the type attribute
     * matches the types in the String[] array.
     *
     * @param String[] types an array of ServerDetails types
     *
     * @return String[] an array of server names.
     */
    String[] getServerNamesByTypes(String[] types);

    /**
     * Return a set of all the deployment service names.
     *
     * @return String[] array of web service names.
     */
    String[] getServiceNames();

    /**
     * Returns a set, possibly zero length, of web service names
     * for the indicated servers.
     *
     * @param String[] serverNames An array of names of servers to get the services for.
     *
     * @return A complete set of service names for the given servers.
     */
    String[] getServiceNamesByServers(String[] serverNames);

    /**
     * Check whether a service is currently deployed.
     *
     * @param   service    - Name of the service.
     * @return             True or false.
     */
    boolean isDeployed(String service);

    /**
     * Get the details for a service.
     *
     * @param   service    - Name of the web service.
     * @return             Web service details.
     */
    AppDetails getWebServiceDetails(String service);

    /**
     * Notify this DeploymentInfoService to update its internal
     * information about all web services.
     */
    void refreshInfo();

}
