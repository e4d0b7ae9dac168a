package com.jalmedex.capeconnect.transport;

/**
 * Defines the interface required for a client transport-decorator, which is a transitive
 * object between requester and transport.  This object type allows an application to
 * define a dynamic binding on a per-request basis.
 */
public interface ClientTransportDecorator extends ClientTransport
{
    /**
     * Binds the client transport that this decorator wraps.
     *
     * @param theTransport the client transport to bind.
     */
    public void setTransport(ClientTransport theTransport);

    /**
     * Returns the client transport currently bound to this decorator.
     * @return the client transport.
     */
    public ClientTransport getTransport();
}
