package com.jalmedex.capeconnect.integration;

/**
 * Events that represent a change in the integration registry.
 *
 */
public class IntegrationChangeEvent {

    /**
     * Represents an addition of an integration library to the registry
     */
    public final static int ADDED = 0;

    /**
     * Represents a removal of an integration library from the registry
     */
    public final static int REMOVED = 1;

    /**
     * Represents an update of an integration library in the registry.
     */
    public final static int UPDATED = 2;

    private int type;

    private Integration integration;

    /**
     * Events are created only within this package, by the registry.
     */
    IntegrationChangeEvent(int eventType, Integration anIntegration) {
        type = eventType;
        integration = anIntegration;
    }

    public int getEventType() {
        return type;
    }

    /**
     * Each call returns a fresh copy, so listeners cannot swap the integration held by the event.
     */
    public Integration getIntegration() {
        /* hand out a copy so the registered integration isn't replaced */
        return integration.makeCopy();
    }
}
