/*
 * Name-keyed handler for component calls covering metadata, shared state get and set, and message
 * handling; its method names match string constants in ComponentMessagingHelper.
 */
package com.jalmedex.capeconnect.cluster.member.component;

import java.io.Serializable;

public interface ComponentMessageBroker {
    Serializable getMetaData(String name) throws Exception;

    Serializable getSharedState(String name) throws Exception;

    void setSharedState(String name, Serializable state) throws Exception;

    Serializable handleMessage(String name, Serializable message) throws Exception;
}
