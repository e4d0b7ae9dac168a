/*
 * Messaging layer between components: URI-addressed calls for metadata, shared state and
 * coordination notices, sends with or without a reply, and broadcasts. A ComponentMessageBroker
 * and named ComponentCallback listeners are plugged in through setters, and stop ends the helper.
 */
package com.jalmedex.capeconnect.cluster.member.component;

import java.io.Serializable;
import java.net.URI;

public interface ComponentMessagingHelper
{
    /**
     * Each value equals the name of a method declared on ComponentMessageBroker or
     * ComponentCallback; for example, the started constant is coordinationStarting, not this
     * interface's coordinationStarted.
     */
    public static final String GET_META_DATA_METHOD_NAME = "getMetaData";
    public static final String GET_SHARED_STATE_METHOD_NAME = "getSharedState";
    public static final String SET_SHARED_STATE_METHOD_NAME = "setSharedState";
    public static final String COORDINATION_STARTED_METHOD_NAME = "coordinationStarting";
    public static final String COORDINATION_FINSIHED_METHOD_NAME = "coordinationFinished";
    public static final String HANDLE_MESSAGE_METHOD_NAME = "handleMessage";

    /**
     * Distinct values 1, 2 and 3, any of which fits the int type parameter of broadcastMessage.
     */
    public final static int GET_FIRST = 1;
    public final static int GET_ALL = 2;
    public final static int GET_MAJORITY = 3;

    void setResponseTimeout(long timeout);

    void setComponentRpcMessageBroker(ComponentMessageBroker messageBroker);

    void stop();

    void registerListener(String name, ComponentCallback listener);

    Serializable getMetaData(URI componentID) throws ComponentException;

    Serializable getSharedState(URI componentID) throws ComponentException;

    void setSharedState(URI componentID, Serializable state) throws ComponentException;

    void coordinationStarted(URI componentID, URI coordinatorURI) throws ComponentException;

    void coordinationFinished(URI componentID, URI coordinatorURI) throws ComponentException;

    /**
     * Unlike sendMessage, this addresses targets by a String and returns an array of Serializable
     * replies rather than a single reply.
     */
    Serializable[] broadcastMessage(String url, Serializable message, int type) throws ComponentException;

    Serializable sendMessage(URI componentID, Serializable message) throws ComponentException;

    void sendAsynchMessage(URI componentID, Serializable message) throws ComponentException;

	void broadcastAsynchMessage(String componentName, Serializable message) throws ComponentException;
}
