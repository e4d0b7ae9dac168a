package com.jalmedex.capeconnect.services.info;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The information service is used by remote clients to get informational
 * content about the running server.
 */
public interface InformationService  extends Remote {
    /**
     * Checks whether the given feature is enabled for this
     * server.
     *
     * @param featureId the feature id to check
     * @return <code>true</code> if the feature requested is available on this server
     * @throws InformationServiceException if an error occurs
     */
    boolean checkFeature(Long featureId) throws InformationServiceException, RemoteException;

    /**
     * Returns product version information for this server.
     *
     * @return <code>ProductInfo</code>
     * @throws InformationServiceException if an error occurs
     */
    ProductInfo getProductInfo() throws InformationServiceException, RemoteException;

}
