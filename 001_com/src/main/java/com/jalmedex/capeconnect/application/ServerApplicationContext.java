package com.jalmedex.capeconnect.application;

import com.jalmedex.capeconnect.application.config.DeploymentDescriptor;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.wscontainer.IWSContainer;

import java.security.Principal;

/**
 * The equivalent of a "Session" this is a single instance of an Application. There 
 * can be several instances of the same application running at the same time.
 * <p>
 *
 */
public interface ServerApplicationContext extends ApplicationContext {

    /**
     * Returns the adapter object for the Service
     */
    Invoker getAdapter();

    /**
     * Return an instance to find both properties and Instances
     */
    TargetProviderFactory getTargetProviderFactory();

    /**
     * Returns a centralized access point to all modules.
     */
    ModuleRegistry getModuleRegistry();

    /**
     * Return whether the principal is in the given role
     */
    boolean isInRole (Principal p, String role);

    /**
     * Returns the DeploymentDescriptor for this application
     */
    DeploymentDescriptor getDeploymentDescr();
    
    /**
     * Return the global WSContainer
     */
    IWSContainer getWSContainer();
}
