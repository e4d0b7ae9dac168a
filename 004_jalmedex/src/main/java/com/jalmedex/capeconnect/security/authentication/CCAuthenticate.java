package com.jalmedex.capeconnect.security.authentication;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * CCAuthenticate is the RMI exported object that provides
 * authentication for the client to establish a valid session.
 */

public interface CCAuthenticate extends Remote {

	/**
	 * Performs any preliminary client authentication for the
	 * supplied string credentials.
	 * @param name A name describing the client
	 * @param pass An associated password
	 * @exception CCAuthenticateException If the client cannot be authenticated
	 */
	public String login(String name, String pass) throws CCAuthenticateException, RemoteException;

	public void logout(String sessionID) throws CCAuthenticateException, RemoteException;

	public boolean sessionIsValid(String sessionID, InetAddress clientAddr)
			throws CCAuthenticateException, RemoteException;

	public boolean callerInAdminRole(String sessionID, InetAddress clientAddr)
			throws CCAuthenticateException, RemoteException;

}
