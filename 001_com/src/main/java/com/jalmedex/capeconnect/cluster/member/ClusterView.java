/*
 * Describes a membership change as URI arrays of the members that left, joined and remain.
 */
package com.jalmedex.capeconnect.cluster.member;

import java.net.URI;

public interface ClusterView
{
    boolean isCoordinatingView();

    URI[] getLeftMembers();

    URI[] getJoinedMembers();

    URI[] getCurrentMembers();
}
