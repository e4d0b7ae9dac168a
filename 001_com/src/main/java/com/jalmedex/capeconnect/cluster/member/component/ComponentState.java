package com.jalmedex.capeconnect.cluster.member.component;

import java.io.Serializable;

/**
 * A component of a cluster is any code with a deterministic behavior that is instructed to act mainly by the cluster
 * manager. A component defines several aspects in a cluseter: state, network operation.
 *
 */
public interface ComponentState
{
    /**
     * Returns a filled data bean containing all the metadata a node should share with other nodes in the cluster. This
     * is a synchronous RPC invoked on all current nodes of the cluster, the return-value for the call will be (a copy
     * of) this object.
     *
     * @return a Serializable object that is replicated to all cluster members of this module.
     */
    public Serializable getMetaData() throws ComponentException;

    /**
     * Returns a filled data bean that defines the state of this object. This is a synchronous RPC invoked on the
     * coordinator of the cluster. If already part of the cluster and in coordination, the new Component getSharedState()
     * is called on the current coordinator.
     *
     * @return a Serializable object that holds the new state of this object.
     */
    public Serializable getSharedState() throws ComponentException;

    /**
     * Set the Shared State of this object. state is the shared state of the coordinating node. setSharedState is always
     * invoked <b>prior</b> to coordinating with a new NOTIFICATION, never prior to a coordinatingNode change. This
     * asynchronous call is intended to give back the new state of this object. Should an exception occur, the joining node
     * should cancel the new coordinating node FORCEABLY. Does not return until the new component is initialised with the
     * latest shared state. Note that this is a side effect, the operation can throw an exception in the state is for one
     * reason or another inconsistent.
     *
     * @param state
     *            the new, shared state of the coordinating component.
     */
    public void setSharedState(Serializable state) throws ComponentException;

    /**
     * Triggers a semantics that is target-component dependent. This is the "main content" of a Component and/or Cluster
     * Module to be triggered.
     *
     * @param message
     *            the object that holds additional data for the target Component
     */
    public Serializable sendMessage(Serializable message) throws ComponentException;
}
