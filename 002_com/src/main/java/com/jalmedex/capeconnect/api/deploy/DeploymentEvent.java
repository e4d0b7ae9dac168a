/*
 * Declares a deployment notification carrying its source DeploymentService and an application
 * name.
 */
package com.jalmedex.capeconnect.api.deploy;

public interface DeploymentEvent
{
    public DeploymentService getEventSource();
    public String getAppname();

}
