/*
 * Adds member-URI listing, Serializable broadcasting and MemberCallback registration to the
 * cluster name and member URI inherited from MemberServices.
 */
package com.jalmedex.capeconnect.cluster.member;

import java.io.Serializable;
import java.net.URI;

public interface ClusterMemberServices extends MemberServices
{

    URI[] getClusterMemberURIs() throws MemberException;

    void registerMemberCallback(MemberCallback memberCallback);

    void unregisterMemberCallback(MemberCallback memberCallback);

    void broadcastMessage(Serializable message) throws MemberException;

}
