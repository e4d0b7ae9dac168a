/*
 * Declares the remote operations for managing servers: listing the supported server types,
 * starting a server of a given type, listing running ones, fetching a server's output from a given
 * index, stopping one server and shutting down with or without force.
 */
package com.jalmedex.capeconnect.console.server;

import com.jalmedex.capeconnect.console.exception.CannotStartServerException;
import com.jalmedex.capeconnect.console.exception.CannotStopServerException;
import com.jalmedex.capeconnect.console.exception.ServerStartTimeoutException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI Interface for use with CC Server
 */

public interface RMICCServerManager extends Remote 
{
	public String[] getSupportedServerTypes() throws RemoteException;
	public CCServer startServer (String serverType) throws RemoteException,ServerStartTimeoutException, CannotStartServerException;
	public CCServer[] getRunningServers() throws RemoteException;
	public CCServerOutputSegment getServerOutput(CCServer server,int lastIndexSeen) throws RemoteException;
	public void stopServer(CCServer server) throws RemoteException, CannotStopServerException;
	public void shutdown(boolean forced) throws RemoteException, CannotStopServerException;
}
