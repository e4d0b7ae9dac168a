package com.jalmedex.capeconnect.services.authorization;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.activation.DataHandler;

/**
 * This service allows policies to be stored, removed and retreived for
 * runtime authorization decisions for applications. The server is able
 * to use these policies to enforce authorization decisions.
 *
 */
public interface AuthorizationService extends Remote {

    /**
     * Reads the policy with the specified name associated with the specified
     * application.
     *
     * @param applicationName The name of the application that the policy is
     * associated with.
     * @param policyName      The name of the policy to read.
     * @return A DataHandler that can be used to read the policy.
     * @throws AuthorizationServiceException
     * @throws java.rmi.RemoteException
     */
    public DataHandler getPolicy(String applicationName,
                                 String policyName)
            throws AuthorizationServiceException, RemoteException;

    /**
     * Reads the names of all the policies associated with the specified
     * application.
     *
     * @param applicationName The name of the application to get the policy
     * names for.
     * @throws AuthorizationServiceException
     * @throws java.rmi.RemoteException
     * @return An array of file names for all the policies that are
     * associated with the specified application.
     */
    public String[] getPolicyNames(String applicationName)
            throws AuthorizationServiceException, RemoteException;

    /**
     * Adds a policy to the server. If there was already a policy with the
     * same name associated with the application, it will be replaced with
     * the new policy.
     *
     * @param applicationName The name of the application that the policy is
     * associated with.
     * @param policy          A DataHandler that can be used to read the
     * policy.
     * @throws AuthorizationServiceException
     * @throws java.rmi.RemoteException
     */
    public void addPolicy(String applicationName,
                          DataHandler policy)
            throws AuthorizationServiceException, RemoteException;

    /**
     * Removes the policy with the specified name associated with the specified
     * application.
     *
     * @param applicationName The name of the application that the policy is
     * associated with.
     * @param policyName      The name of the policy to remove.
     * @throws AuthorizationServiceException
     * @throws java.rmi.RemoteException
     */
    public void removePolicy(String applicationName,
                             String policyName)
            throws AuthorizationServiceException, RemoteException;

}
