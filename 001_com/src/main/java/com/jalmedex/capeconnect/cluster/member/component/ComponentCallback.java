package com.jalmedex.capeconnect.cluster.member.component;

import com.jalmedex.capeconnect.cluster.member.MemberCallback;

import java.net.URI;

/**
 * Implementers of this interface can register themselves to receive network calls in the cluster. Callback provide
 * clusterwide-coordination and the Stateful nature of the CapeConnect cluster. These methods should handle all possible
 * calls to THIS interface, as well as implementing a semantics as described in this interface's comments. The calls
 * represent a clusterwide RPC invocation of defined methods on registered modules. These must have a known
 * implementation representant on all nodes in the cluster.
 *
 */
public interface ComponentCallback extends MemberCallback, ComponentState
{
    /**
     * This method is invoked on a Module prior to any clusterview changes having been made. The implementing method should do
     * its required work and return once completed. The coordinatorURI is the reliableURI of all nodes in the cluster.
     * Primarily used for so-called clusterviews in which the network state of the cluster is updated. coordinating a
     * callback is not thread-safe and read locking must be implemented for all data that cannot suffer inconsitent updates.
     *
     * @param coordinatingURI
     *            the new coordinatorURI that will coordinate until coordinationFinished or newCoordinatingComponent.
     */
    public void coordinationStarting(URI coordinatingURI);

    /**
     * This method is invoked on a Module after having made all the mandatory changes in the clusterview. The
     * implementing method should do its required work and return once completed. The
     * coordinatorURI is the reliableURI of all nodes in the cluster. Primarily used for so-called clusterviews in
     * which the network state of the cluster is updated. coordinating a callback is not thread-safe and read locking
     * must be implemented for all data that cannot suffer inconsitent updates. The operation following this
     * call cannot differ for a module. A module may ignore the coordinator flag and return if its job is already
     * done.
     *
     * @param coordinatingURI
     *            the new coordinatorURI that will coordinate until coordinationFinished or newCoordinatingComponent.
     */
    public void coordinationFinished(URI coordinatingURI);

    /**
     * Find out the URI of the Component that has been coordinating with this callback. This method does not throw an
     * exception since it is assumed that the coordinating component must be a member of the URI list1ed in the cluster
     * and this URI must identify one component uniquely and authoritatively (by instance).
     *
     * @return the component coordinating with this object, or NULL. (If !isCoordinated())
     */
    public URI getCoordinatingComponent();

    /**
     * Is this object currently being coordinated with a component.
     *
     * @return is coordination a coordination in progress.
     */
    public boolean isCoordinated();

    /** coordinates the start or continuation of a ClusterView operation.
     *
     * @param joinedComponents
     *            The components of the new members added in this view.
     * @param departeredComponents
     *            The components of all members that have left in this view.
     * @param currentComponents
     *            The components of all participating nodes at the end of this view.
     */
    public void coordinateCluster(Component[] joinedComponents, Component[] departeredComponents, Component[] currentComponents);
}
