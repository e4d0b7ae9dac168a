/*
 * Represents a component on another cluster member. Each Component call is forwarded to a shared
 * ComponentMessagingHelper together with the stored URI, from which the helper derives the target
 * address and component name. No state is cached locally, so every call is a network round trip or
 * send.
 */
package com.jalmedex.capeconnect.cluster.impl.member.component;

import com.jalmedex.capeconnect.cluster.member.ClusterUtils;
import com.jalmedex.capeconnect.cluster.member.component.Component;
import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMessagingHelper;

import java.io.Serializable;
import java.net.URI;

/**
 *         Implementation of a cluster Member that represents a remote
 *         web service component
 */
public class RemoteComponentMemberImpl implements Component {
    
    private URI componentURI;
    private ComponentMessagingHelper messagingHelper;
    
    /**
     * Package-private, so instances are created inside this package; neither argument is checked
     * for null.
     */
    RemoteComponentMemberImpl(URI componentURI, ComponentMessagingHelper messagingHelper) {
        this.componentURI=componentURI;
        this.messagingHelper=messagingHelper;
    }
    public Serializable getMetaData() throws ComponentException {
        return this.messagingHelper.getMetaData(this.componentURI);
    }

    public Serializable getSharedState() throws ComponentException {
        return this.messagingHelper.getSharedState(this.componentURI);
    }

    public void setSharedState(Serializable state) throws ComponentException {
        this.messagingHelper.setSharedState(this.componentURI,state);
    }

    public void coordinationStarted(URI coordinator) throws ComponentException {
        // getURI just returns componentURI, so this passes the same target as the other methods.
        this.messagingHelper.coordinationStarted(getURI(),coordinator);
    }

    public void coordinationFinished(URI coordinator) throws ComponentException {
        this.messagingHelper.coordinationFinished(getURI(),coordinator);
    }

    public Serializable sendMessage(Serializable message) throws ComponentException {
        // Synchronous, and retried by the helper's callMethod before it fails.
        return this.messagingHelper.sendMessage(this.componentURI,message);
    }

    public void sendAsynchMessage(Serializable m) throws ComponentException {
        this.messagingHelper.sendAsynchMessage(this.componentURI, m);
    }

    public void broadcastAsynchMessage(Serializable obj) throws ComponentException {
        // Reaches every member under this component's name, not only the remote member this object
        // represents.
        this.messagingHelper.broadcastAsynchMessage(ClusterUtils.getComponentName(this.componentURI), obj);
    }

    public URI getURI() throws ComponentException {
        return this.componentURI;
    }
}
