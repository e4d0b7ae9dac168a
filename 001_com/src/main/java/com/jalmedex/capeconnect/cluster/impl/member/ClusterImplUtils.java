/*
 * Turns JGroups addresses and membership views into member URIs and cluster views.
 * calculateClusterView compares an old and a new member list to find who left, who joined and who
 * is now present, using createMemberURI for every address. isSameView lets callers skip a view
 * they have already handled.
 */
package com.jalmedex.capeconnect.cluster.impl.member;

import com.jalmedex.capeconnect.cluster.member.ClusterView;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.View;
import org.jgroups.stack.IpAddress;

public class ClusterImplUtils {

    private static final Logger logger = LogControl.getLogger(ClusterMemberServicesImpl.class);

    /**
     * creates a <code>URI</code> for the specified <code>IpAddress</code>
     *
     * the member uri will be created using the SystemResource protocol 
     * as in systemresource://10.1.10.102:54321/test.cluster
     *
     * @param address the JGroups address link
     * @return the member <code>URI</code> for the address
     */
    public static URI createMemberURI(IpAddress address, String clusterName)
            throws URISyntaxException {
        // The host comes from InetAddress.getHostName, so it may be a resolved name rather than
        // the dotted address. User info, query and fragment are all null. A host or cluster name
        // that makes an invalid URI raises URISyntaxException.
        URI uri = new URI("systemresource",
                null, address.getIpAddress().getHostName(), address.getPort(),
                "/" + clusterName, null, null);
        return uri;
    }

    public static boolean isSameView(View compareView1, View compareView2) {
        // When either side is null the result is false, so a caller with no earlier view always
        // treats the new one as unseen.
        if (compareView1 == null || compareView2 == null) {
            return false;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("checking if same view...");
        }
        // Equality is whatever org.jgroups.View.equals defines.
        return compareView1.equals(compareView2);
    }

    public static ClusterView calculateClusterView(String clusterName,
            Address localAddress,
            Vector oldMembers, Vector newMembers)
            throws URISyntaxException {
        List leftURIs = new ArrayList();
        IpAddress ipAddr;
        // Each old member is looked up with Vector.contains, which uses equals, so a left member
        // is any old address missing from the new list. For example, old [A,B] and new [B,C] give
        // left [A].
        for (int i = 0; i < oldMembers.size(); i++) {

            // Every element must be an IpAddress, or the cast throws ClassCastException.
            ipAddr = (IpAddress) oldMembers.elementAt(i);
            if (logger.isDebugEnabled()) {
                logger.debug("checking if old member " + ipAddr + " is still in cluster");
            }
            if (!newMembers.contains(oldMembers.elementAt(i))) {
                URI leftURI = createMemberURI(ipAddr, clusterName);
                leftURIs.add(leftURI);
                if (logger.isDebugEnabled()) {
                    logger.debug("cluster member " + leftURI + " has left");
                }
            }
        }

        // currMembers keeps the order of newMembers, with index i matching element i. With the
        // example above it is [B,C], and joined is [C].
        URI[] currMembers = new URI[newMembers.size()];
        List joinedURIs = new ArrayList();
        for (int i = 0; i < newMembers.size(); i++) {
            ipAddr = (IpAddress) newMembers.elementAt(i);

            if (logger.isDebugEnabled()) {
                logger.debug("checking if new member " + ipAddr + " has just joined");
            }

            URI memberURI = createMemberURI(ipAddr, clusterName);

            if (!oldMembers.contains(ipAddr)) {
                joinedURIs.add(memberURI);
                if (logger.isDebugEnabled()) {
                    logger.debug("cluster member " + memberURI + " has joined");
                }
            } else if (logger.isDebugEnabled()) {
                logger.debug("cluster member " + memberURI + " is an old member");
            }
            currMembers[i] = memberURI;
        }

        ClusterViewImpl cv = new ClusterViewImpl();

        // if we have only one member or more than one member and this member's address
        // equals the first value of the vector this means we are the new coordinator
        if (newMembers.size() <= 1 || newMembers.size() > 1 && newMembers.elementAt(0).equals(localAddress)) {
            // With members [A,B], a local address of A sets the flag and a local address of B does
            // not. An empty or single-member list always sets it.
            cv.setCoordinatingView(true);
        }

        // The lists hold only URIs, so the typed toArray calls yield URI[] arrays sized exactly to
        // their contents.
        cv.setLeftMembers((URI[]) leftURIs.toArray(new URI[leftURIs.size()]));
        cv.setJoinedMembers((URI[]) joinedURIs.toArray(new URI[joinedURIs.size()]));
        cv.setCurrentMembers(currMembers);

        return cv;
    }
}
