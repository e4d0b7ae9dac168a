package com.jalmedex.capeconnect.services.config;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.DeploymentDescriptor;
import com.jalmedex.capeconnect.integration.Integration;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.target.TargetProviderDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Service to manage configuration information for the CapeConnect-server and
 * applications.
 */

public interface ConfigService extends Remote
{

 /**
  * Retieves the configuration of the CapeConnect server.
  */
 public ServerConfig getServerConfig() throws ConfigServiceException, RemoteException;

 /**
  * Stores the configuration of the CapeConnect server.
  */
 public void storeServerConfig(ServerConfig theConfig)
             throws ConfigServiceException, RemoteException;

 /**
  * Retrieve the application descriptor for a specified application.
  */
 public ApplicationDescriptor getApplicationDescriptor(String theAppId)
                                  throws ConfigServiceException, RemoteException;

 /**
  * Store the application descriptor for a specified application.
  */
 public void storeApplicationDescriptor(String theAppId,
                                        ApplicationDescriptor theAppDescriptor,
                                        boolean shouldValidate)
                                        throws ConfigServiceException,
                                        RemoteException;

 /**
  * Retrieve the deployment descriptor for a specified application.
  */
 public DeploymentDescriptor getDeploymentDescriptor(String theAppId)
                                 throws ConfigServiceException, RemoteException;

 /**
  * Store the deployment descriptor for a specified application.
  */
 public void storeDeploymentDescriptor(String theAppId,
                                       DeploymentDescriptor theAppDescriptor,
                                       boolean shouldValidate)
                                       throws ConfigServiceException,
                                       RemoteException;

 /**
  * Retrieve an transport listener definition associated with the specified
  * listener identifier.
  */
 public TransportListenerDefinition getTransportListenerDefinition(String theId)
                                    throws ConfigServiceException, RemoteException;

 /**
  * Returns a list of the currently configured transport listeners
  * on the server.
  */
 public TransportInfo[] getTransportList()
                        throws ConfigServiceException, RemoteException;


 /**
  * Returns a list of transport listener templates that have been defined.
  *
  * A transport listener template is a collection of pre-defined properties
  * that are used as a starting point for defining a transport listener.
  */
 public TransportListenerDefinition[] getTransportTemplates()
                                      throws ConfigServiceException, RemoteException;

 /**
  * Remove a transport listener definition.
  */
 public void removeTransportListenerDefinition(TransportListenerDefinition theDefinition)
                                               throws ConfigServiceException, RemoteException;

 /**
  * Stores a transport listener definition.
  */
 public void storeTransportListenerDefinition(TransportListenerDefinition theDefinition)
                                              throws ConfigServiceException, RemoteException;

 /**
  * Retrieve a target provider definition associated with the
  * specified target identifer.
  */
 public TargetProviderDefinition getTargetProviderDefinition(String theTarget)
                                  throws ConfigServiceException, RemoteException;

 /**
  * Returns a list of the currently configured target providers on the
  * server.
  */
 public TargetProviderDefinition[] getTargetProviderList()
                                   throws ConfigServiceException, RemoteException;


 /**
  * Returns a list of target provider templates that have been defined.
  *
  * A target provider template is a collection of pre-defined properties
  * that are used as a starting point for defining a target provider.
  */
 public TargetProviderDefinition[] getTargetProviderTemplates()
                                   throws ConfigServiceException, RemoteException;

 /**
  * Remove a target provider definition.
  */
 public void removeTargetProviderDefinition(TargetProviderDefinition theDefinition)
                                            throws ConfigServiceException, RemoteException;

 /**
  * Stores a target provider definition.
  */
 public void storeTargetProviderDefinition(TargetProviderDefinition theDefinition)
                                           throws ConfigServiceException, RemoteException;

 public Integration[] getIntegrations()
                      throws ConfigServiceException, RemoteException;

 public void storeIntegrations(Integration[] theIntegrations)
                      throws ConfigServiceException, RemoteException;

 /**
  * Returns the Interception templates that are available on the
  * server.
  */
 public InterceptorTemplate[] getInterceptorTemplates()
                              throws ConfigServiceException, RemoteException;

 public String getLogSettings() throws ConfigServiceException, RemoteException;

 public void storeLogSettings(String logSettings)
             throws ConfigServiceException, RemoteException;

  public String getRealmSettings() throws ConfigServiceException, RemoteException;
  
  public void storeRealmSettings(String realmSettings)
             throws ConfigServiceException, RemoteException;

}
