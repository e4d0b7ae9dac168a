/*
 * Wraps an array of container settings, stored and returned without copying.
 */
package com.jalmedex.capeconnect.config.server.container;

import java.util.Arrays;

public class ContainersType {
    private ContainerType[] container;

    public ContainersType(){};
    public ContainersType(ContainerType[] container){
        this.container = container;
    }

    public ContainerType[] getContainer() {
        return container;
    }

    public void setContainer( ContainerType[] container ) {
        this.container = container;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ContainersType)) return false;
        ContainersType containersType = (ContainersType) object;
        // Compares element by element through ContainerType.equals; a null array equals only
        // another null array.
        if (!Arrays.equals(container, containersType.container)) return false;
        return true;
    }

    public int hashCode() {
        // A constant keeps any two equal instances hashing alike without reading the array.
        return 0;
    }
}
