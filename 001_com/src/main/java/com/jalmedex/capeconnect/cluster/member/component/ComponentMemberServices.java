/*
 * Component-level member services: a registry of ComponentCallback objects keyed by name,
 * messaging to component URIs, and a setter for a ComponentMessagingHelper, which declares
 * matching send and broadcast calls.
 */
package com.jalmedex.capeconnect.cluster.member.component;

import com.jalmedex.capeconnect.cluster.member.MemberServices;

import java.io.Serializable;
import java.net.URI;

public interface ComponentMemberServices extends MemberServices
{

    void setComponentMessagingHelper(ComponentMessagingHelper messagingHelper);

    void registerComponent(String name, ComponentCallback component) throws ComponentException;

    ComponentCallback getRegisteredComponent(String name) throws ComponentException;

    boolean isRegisteredComponent(String name);

    void unregisterComponent(String name);

    String[] getRegisteredComponentNames();

    /**
     * sendAsynchMessage returns nothing, while both sendMessage overloads return the reply; the
     * overloads differ only by the optional message title.
     */
    void sendAsynchMessage(final URI component,final String messageTitle, final Serializable message) throws ComponentException;

    Serializable sendMessage(URI component,final String messageTitle, final Serializable message) throws ComponentException;

    Serializable sendMessage(URI component, Serializable message) throws ComponentException;

    /**
     * Broadcast addresses components by name rather than by URI, as
     * ComponentMessagingHelper.broadcastAsynchMessage does.
     */
    void broadcastAsynchMessage(String componentName, Serializable message) throws ComponentException;
}
