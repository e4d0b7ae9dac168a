/*
 * Describes payload serialization for an application as an array of type mapping lists plus a flag
 * that maps all elements to themselves instead of wrapping them. The array starts as a shared
 * empty array and is stored as given by the setter.
 */
package com.jalmedex.capeconnect.application.config;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Description of serializer configurations for an application.
 */
public class SerializationConfig implements Serializable {

    /**
     * Shared zero-length default, so a fresh config holds an empty array rather than null.
     */
    public static final TypeMappingConfigList[] EMPTY = new TypeMappingConfigList[0];

    private TypeMappingConfigList[] mappings = EMPTY;

    /**
     * Instead of wrapping the element in another element, we will map elements to
     * themselves.
     */
    private boolean mapAllToElement = false;

    public TypeMappingConfigList[] getMappings() {
        return mappings;
    }

    public void setMappings(TypeMappingConfigList[] theMappings) {
        mappings = theMappings;
    }

    public boolean isMapAllToElement() {
        return mapAllToElement;
    }

    public void setMapAllToElement(boolean mapAllToElement) {
        this.mapAllToElement = mapAllToElement;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SerializationConfig)) return false;

        final SerializationConfig serializationConfig = (SerializationConfig) o;

        if (mapAllToElement != serializationConfig.mapAllToElement) return false;
        // Arrays.equals compares element by element with each list's equals, and treats two null
        // arrays as equal.
        if (!Arrays.equals(mappings, serializationConfig.mappings)) return false;

        return true;
    }

    public int hashCode() {
        // Only the flag feeds the hash, so every config hashes to 0 or 1; equal configs always
        // match because equals also requires the same flag.
        return (mapAllToElement ? 1 : 0);
    }
}
