/*
 * Holds the type-mapping lists used for serialization, defaulting to a shared empty array, with
 * equality and hashing delegated to ArrayUtils over that array.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.ArrayUtils;

import java.io.Serializable;

public class SerializationConfig implements Serializable {

  /**
   * Shared zero-length default, so a new config never holds a null array.
   */
  public static final TypeMappingConfigList[] EMPTY = new TypeMappingConfigList[]{};

  private TypeMappingConfigList[] mappings;

  public TypeMappingConfigList[] getMappings() {
    return mappings;
  }

  public void setMappings(TypeMappingConfigList[] theMappings) {
    mappings = theMappings;
  }

  public SerializationConfig() {
    mappings = EMPTY;
  }

  public boolean equals(Object o) {
    if (o instanceof SerializationConfig) {
      return ArrayUtils.equals(mappings, ((SerializationConfig) o).mappings);
    }
    return false;
  }

  public int hashCode() {
    return ArrayUtils.hashCode(mappings);
  }

} // End of SerializationConfig
