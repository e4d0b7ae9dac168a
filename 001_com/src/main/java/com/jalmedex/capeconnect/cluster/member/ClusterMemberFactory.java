/*
 * Manages cluster members keyed by cluster name: create from a raw property Map, get, delete and
 * register; only create and get declare MemberException.
 */
package com.jalmedex.capeconnect.cluster.member;

import java.util.Map;

public interface ClusterMemberFactory
{
    ClusterMember create(final String clusterName, final Map properties) throws MemberException;

    ClusterMember get(final String clusterName) throws MemberException;

    void delete(final String clusterName);

    void register(final String clusterName, final ClusterMember clusterMember);
}
