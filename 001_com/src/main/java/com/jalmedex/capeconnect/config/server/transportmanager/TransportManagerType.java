package com.jalmedex.capeconnect.config.server.transportmanager;

import java.util.Arrays;

/**
 * A collection of Transports, and their configuration.
 */
public class TransportManagerType {

    /**
     * The host value is read and written through getString and setString.
     */
    private String host;
    /**
     * Stored as given; equals compares its elements in order, and a null array is equal only to
     * another null array.
     */
    private TransportType[] transport;

    public TransportManagerType() {
    }

    public TransportManagerType(final String host, final TransportType[] transport) {
        this.host = host;
        this.transport = transport;
    }

    /**
     * Gets the value of the host property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getString() {
        return host;
    }

    /**
     * Sets the value of the host property.
     *
     * @param host allowed object is
     *             {@link String }
     */
    public void setString(final String host) {
        this.host = host;
    }

    /**
     * Gets the value of the item 'transport'.
     */
    public TransportType[] getTransport() {
        return this.transport;
    }

    /**
     * Sets the value of the item 'transport'.
     */
    public void setTransport(final TransportType[] value) {
        this.transport = value;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TransportManagerType)) return false;

        final TransportManagerType transportManagerType = (TransportManagerType) o;

        if (host != null ? !host.equals(transportManagerType.host) : transportManagerType.host != null) return false;
        if (!Arrays.equals(transport, transportManagerType.transport)) return false;

        return true;
    }

    /**
     * Uses host alone. Equal instances always share a host, so this stays consistent with equals,
     * and instances differing only in transports get the same hash.
     */
    public int hashCode() {
        int result;
        result = (host != null ? host.hashCode() : 0);
        return result;
    }
}
