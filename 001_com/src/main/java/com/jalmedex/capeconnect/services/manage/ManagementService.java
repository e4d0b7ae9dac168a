package com.jalmedex.capeconnect.services.manage;

import com.jalmedex.capeconnect.application.config.ApplicationState;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.GregorianCalendar;

/**
 * The management service is used by remote clients to administer and manage the
 * running server.
 */
public interface ManagementService extends Remote {

    /**
     * Retrieves <code>LicenseInfo</code> details for the installed license(s)
     * on this server.
     *
     * @return <code>LicenseInfo</code>
     * @throws ManagementServiceException if unable to obtain license information
     */
    LicenseInfo[] getLicenseInfo() throws ManagementServiceException, RemoteException;

    /**
     * Retrieves the contents of the server log.
     *
     * @return String
     * @throws ManagementServiceException if cannot return log contents
     */
    String getLogEntries() throws ManagementServiceException, RemoteException;

    /**
     * Returns details about the system as seen by the Server itself.
     *
     * @return {@link SystemInfo}
     * @throws ManagementServiceException if an error occurs
     */
    SystemInfo getSystemInfo() throws ManagementServiceException, RemoteException;

    /**
     * Gets the time of the server.
     */
    GregorianCalendar ping();

    /**
     * Changes the state of the given application.
     */
    void changeApplicationState(String name, ApplicationState newState) throws ManagementServiceException, RemoteException;

    /**
     * Starts the named transport
     *
     * @param name the name of the transport to start
     * @throws ManagementServiceException if unable to start specified transport
     */
    void startTransport(String name) throws ManagementServiceException, RemoteException;

    /**
     * Stops the named transport
     *
     * @param name the name of the transport to stop
     * @throws ManagementServiceException if unable to stop specified transport
     */
    void stopTransport(String name) throws ManagementServiceException, RemoteException;

    /**
     * Shut down this server.
     *
     * @throws ManagementServiceException if unable to shutdown server
     */
    void shutdownServer() throws ManagementServiceException, RemoteException;
}
