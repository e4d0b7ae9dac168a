/*
 * Remote interface a managed server exposes over RMI: getAlreadyRunningServers reads its "type"
 * property to classify it, and callers drive state changes by sending a CCStateCommand.
 */
package com.jalmedex.capeconnect.console.server;

import com.jalmedex.capeconnect.console.exception.InvalidNextStateException;
import com.jalmedex.capeconnect.console.exception.PropertyNotFoundException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMICCServerControl extends Remote
{
  public void ping() throws RemoteException;

  public String getProperty(String propertyname) throws RemoteException, PropertyNotFoundException;
  public String getState() throws RemoteException;
  public String getFaultReason() throws RemoteException;
  public String[] getValidNextStates() throws RemoteException;
  public String moveToNewState(CCStateCommand sCommand) throws RemoteException, InvalidNextStateException; 
}
