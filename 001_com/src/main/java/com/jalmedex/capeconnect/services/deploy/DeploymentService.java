/*
 * Remote interface for deploying, removing and listing web service applications and web
 * applications. Each deploy comes in a local form, which reads an archive path on the server, and
 * a remote form, which carries the archive bytes in a DataHandler. Each deploy returns a
 * DeploymentInfo with the resulting endpoints. Web service deploys take TransportInfo entries that
 * choose the transports whose endpoints are published. Failures surface as DeploymentException,
 * and RemoteException covers the RMI transport.
 */
package com.jalmedex.capeconnect.services.deploy;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.activation.DataHandler;

/**
 * Extending Remote makes each method declare RemoteException, as RMI requires for a remotely
 * callable interface.
 */
public interface DeploymentService extends Remote
{
  // deploy Web Service
  public DeploymentInfo deployLocalWebService( String appName,
                                               String webServiceFileName,
                                               boolean overwriteDeployment,
                                               TransportInfo[] transports )
                                               throws DeploymentException, RemoteException;

  // deploy Web Application
  public DeploymentInfo deployLocalWebApp( String context,
                                           String webAppFileName,
                                           boolean overwriteDeployment )
                                           throws DeploymentException, RemoteException;

  // deploy Web Service archive
  public DeploymentInfo deployRemoteWebService( String appName,
                                                DataHandler wsarDataHandler,
                                                boolean overwriteDeployment,
                                                TransportInfo[] transports )
                                                throws DeploymentException, RemoteException;

  // deploy Web Application archive
  public DeploymentInfo deployRemoteWebApp( String context,
                                            DataHandler warDataHandler,
                                            boolean overwriteDeployment )
                                            throws DeploymentException, RemoteException;

  // undeploy Web Service
  public void undeployWebService( String appName )
         throws DeploymentException, RemoteException;

  // undeploy Web Application
  public void undeployWebApp( String webAppName )
         throws DeploymentException, RemoteException;

  // retrieve all deployed applications
  public ApplicationInfo[] getDeployedApplications()
                           throws DeploymentException, RemoteException;

  // retrieve all endpoints for a Web Service application
  public String[] getApplicationEndpoints( String appName )
                   throws DeploymentException, RemoteException;

  // retrieve all deployed web applications
  public String[] getDeployedWebApplications()
                   throws DeploymentException, RemoteException;
}

/* end-of-file */
