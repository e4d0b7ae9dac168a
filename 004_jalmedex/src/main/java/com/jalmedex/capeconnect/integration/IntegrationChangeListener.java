package com.jalmedex.capeconnect.integration;

/**
 * Listener interface for receiving notification of changes to the integration
 * library registry.
 *
 */
public interface IntegrationChangeListener {

    /**
     * Indicates that a change to the integration registry has occured,
     * i.e. an addition, update or removal.
     */
    void integrationChanged(IntegrationChangeEvent event);
}
