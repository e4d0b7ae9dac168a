package com.jalmedex.capeconnect.application;

import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.utils.api.IDisposable;

import java.util.Set;

/**
 * The <code>ActivationPolicy</code> is used to create/reuse 
 * application instances.
 * <p>
 *
 */
public interface ActivationPolicy extends IDisposable  {
    
    /**
     * Returns the name of this policy configuration
     * <p>
     * @return  name of the configuration
     */
    String getName();
    
    /**
     * Returns the number of retries when trying to 
     * obtain a target instance.
     * <p>
     * @return number of retries
     */
    int getMaxRetries();

    /**
     * Returns the number of seconds for 
     * how long to try to obtain a target 
     * instance.
     * <p>
     * @return  number of seconds
     */
    int getTimeout();
    
    /**
     * Returns the number of target instances this
     * policy wants to maintain.
     * <p>
     * @return  number of target instances
     */
    int getTargetInstanceCount();

    /**
     * Called after calling the default constructor.
     * <p>
     * @param       applicationConfig   The Application configuration as defined in the DeploymentDescriptor.
     * @param       targetProvider   The TargetProvider hosting the application.
     * @throws      ApplicationInitException
     */

    void init(ActivationConfig applicationConfig, 
              TargetProvider targetProvider) 
        throws ApplicationInitException; 

    
    /**
     * Obtain and return a target object.
     * <p>
     * @param wsCallRequest The request used to access the application.
     * @param targetId  distinguishing multiple targets
     * @return  the target instance
     * @throws TargetException  In case the target is busy or not available
     */
    Object getTargetInstance(WSCallRequest wsCallRequest, int targetId) throws TargetException;

    /**
     * Create a new instance. This may also create a service if not
     * already done.
     */
    Object createTargetInstance(WSCallRequest wsCallRequest, int targetId) throws TargetException;

    /**
     * Release the target instance to allow others to use it.
     * @param target object to be freed
     */
    void releaseTargetInstance(Object target);

    /**
     * Remove a target instance from the Service
     * @param target object to be removed
     */
    void dropTargetInstance(WSCallRequest target);
    
    /**
     * Return the target Provider for this application
     * @return the targetProvider
     */
    TargetProvider getTargetProvider();

    /**
     * Sets the target identifiers which will be used for calling this 
     * ActivationPolicy's Target. 
     */
	void setAllowedTargets(ApplicationContext ctx, Set allowedTargets) throws TargetException;

    
}
