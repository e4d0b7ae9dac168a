package com.jalmedex.capeconnect.wscontainer;

import java.io.File;
import java.net.URL;

/**
 * Interface for WSContainer
 */
public interface ResourceLocationProvider {
	

	/**
	 * Gets a URL from which the WSDL for the specified application
	 * may be downloaded.
	 *
	 * @param appName	Name of WSappllaction
	 *
	 * @return URL for the WSDL.
	 */
	public URL getWsdlLocation(String appName);

	/**
	 * Gets the application-specific directory for the named
	 * Application.
	 *
	 * @param appName	Name of WSApplication
	 *
	 * @return File pointing to the named directory.
	 */
	public File getAppDirectoryFor(String appName);

	/**
	 * Gets the application-specific deployment descriptor file
	 * for the named Application.
	 *
	 * @param appName	Name of WS Application
	 *
	 * @return File pointing to the deployment descriptor.
	 */
	public File getAppDescriptorFor(String appName);

    /**
	 * Gets the deploy descriptor file for the named Application.
	 */
    public File getDeployDescriptorFor(String appName);

    /**
	 * Returns the <code>File</code> for the server's public directory.
	 */
	public File getPublicDirectory();

    /**
	 * Returns the <code>File</code> for the server's WS public directory.
	 *
	 */
	public File getWebservicesDirectory();


}
