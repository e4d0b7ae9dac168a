/*
 * Common base of the cluster and component service views: the cluster name and this member's URI.
 */
package com.jalmedex.capeconnect.cluster.member;

import java.net.URI;

public interface MemberServices {
    String getClusterName();

    URI getMemberURI() throws MemberException;
}
