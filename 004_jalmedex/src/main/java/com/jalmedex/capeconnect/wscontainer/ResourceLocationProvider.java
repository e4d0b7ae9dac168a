package com.jalmedex.capeconnect.wscontainer;

import java.io.File;
import java.net.URL;

/**
 * Provides the URL to the WSDL given the application name, along with the deployment directories
 */
public interface ResourceLocationProvider 
{
    /**
     * Returns the wsdl url for the given app.
     * 
     * @param appName app name
     * @return a url for the wsdl file for the given app.
     */
    public URL getWsdlLocation(String appName);

    /**
     * Returns the deployment directory for the given app name.
     * 
     * @param appName app name
     * @return File representing the app's deployment directory
     */
    public File getAppDirectoryFor(String appName);
    
    /**
     * Returns the directory where all applications --both private and public-- are deployed
     * 
     * @return File representing the webservices deployment home directory 
     */
    public File getWebservicesDirectory();
    
    /**
     * Returns the directory where all the public applications are deployed.
     * 
     * @return File representing the public apps deployment directory 
     */
    public File getPublicDirectory();
}
