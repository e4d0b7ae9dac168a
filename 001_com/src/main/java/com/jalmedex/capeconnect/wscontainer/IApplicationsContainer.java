package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;

/**
 * Applications are addressed by name. dropApplication only removes the application from the
 * container, while removeApplication removes it completely. loadApplication leaves the application
 * enabled, and loadAndDisableApplication leaves it disabled. isProtectedApp reports whether remove
 * applies to the named application.
 */
public interface IApplicationsContainer {

    
	/**
	 * returns list of server application contexts
	 * @return array of server application contexts or 
	 * an empty array if none
	 */
	ServerApplicationContext[] getApplicationContexts();

	/**
	 * returns the server application context of the named application
	 */
	ServerApplicationContext getServerApplicationContext(String appName);
	
	/**
     * Get the list of applications available.
     */
	String[] getApplicationList();

    /**
     * Check if the application can be removed with the remove
     * applicaion function.
     */
	boolean isProtectedApp(String appName);

	/**
     * Drop the Application from the container.
     * This does no removal from the deploy directory,
     * or the wsdeploy.xml file
     */
	void dropApplication(String appName);

	/**
     * The named application already exists in the deploy direcotory.
     * <p>
     * - The wsdeploy.xml file is loaded and the meta data created.
     * <p>
     * - The app is added to the deploy file and configuration and enabled
     * by default.
     * <p>
     * - The wsdl is generated and the metadata updated.
     */
	void loadApplication(String appName) throws WSContainerException;

    /**
     * The named application already exists in the deploy direcotry.
     * <p>
     * The application is loaded and left disabled.
     */
	void loadAndDisableApplication(String appName) throws WSContainerException;

    /**
     * Set the enable attribute for the application in the config file.
     *
     * @param appName   application name
     * @param enabled  true to enable, false to disable the application.
     *
     * @throws WSContainerException if there is an error with the operation.
     */
    void enableApplication( String appName, boolean enabled )
        throws WSContainerException;

    /**
     * Completely remove the application from the container.
     *
     * @param appName   Application name.
     * @throws WSContainerException
     */
    void removeApplication( String appName )
        throws WSContainerException;

    
}
