/*
 * Represents one node's cluster membership: init, join and leave with isJoined reporting the
 * state, a raw property Map, and accessors for the component-level and cluster-level service
 * views.
 */
package com.jalmedex.capeconnect.cluster.member;

import com.jalmedex.capeconnect.cluster.member.component.ComponentMemberServices;

import java.net.URI;
import java.util.Map;

public interface ClusterMember
{
    void init();

    void join() throws MemberException;

    void leave() throws MemberException;

    boolean isJoined();

    void setProperties(Map properties);

    Map getProperties();

    String getName();

    URI getURI() throws MemberException;

    ComponentMemberServices getComponentMemberServices();

    ClusterMemberServices getClusterMemberServices();
}
