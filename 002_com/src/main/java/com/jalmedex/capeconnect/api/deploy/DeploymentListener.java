/*
 * Declares one callback, serviceDeployed, that receives a DeploymentEvent.
 */
package com.jalmedex.capeconnect.api.deploy;

public interface DeploymentListener
{

    public void serviceDeployed(DeploymentEvent event);
}
