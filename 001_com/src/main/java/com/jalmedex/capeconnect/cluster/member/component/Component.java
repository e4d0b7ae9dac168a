/*
 * A component's handle: the state calls from ComponentState plus its URI, coordination start and
 * finish notices that name the coordinator, and one-way send and broadcast of Serializable
 * messages.
 */
package com.jalmedex.capeconnect.cluster.member.component;

import java.io.Serializable;
import java.net.URI;

public interface Component extends ComponentState
{
    URI getURI() throws ComponentException;

    void coordinationStarted(URI coordinatorURI) throws ComponentException;

    void coordinationFinished(URI coordinatorURI) throws ComponentException;
    
    public void sendAsynchMessage(Serializable message) throws ComponentException;
    
    public void broadcastAsynchMessage(Serializable message) throws ComponentException;

}
