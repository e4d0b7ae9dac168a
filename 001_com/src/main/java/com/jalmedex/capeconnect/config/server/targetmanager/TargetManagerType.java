package com.jalmedex.capeconnect.config.server.targetmanager;

import java.util.Arrays;

/**
 * A collection of Targets.
 */
public class TargetManagerType {
    /**
     * Holds the caller's array itself; the constructor and setter never copy it.
     */
    private TargetType[] target;

    public TargetManagerType() {
    }

    public TargetManagerType(final TargetType[] target) {
        this.target = target;
    }

    /**
     * Gets the value of the item 'target'.
     */
    public TargetType[] getTarget() {
        return this.target;
    }

    /**
     * Sets the value of the item 'target'.
     */
    public void setTarget(final TargetType[] value) {
        this.target = value;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TargetManagerType)) return false;

        final TargetManagerType targetManagerType = (TargetManagerType) o;

        if (!Arrays.equals(target, targetManagerType.target)) return false;

        return true;
    }

    /**
     * Same value for every instance, which stays consistent with equals comparing array contents.
     */
    public int hashCode() {
        return 0;
    }
}
