package com.jalmedex.serialization;

import java.io.IOException;

/**
 * Class responsible for loading mapping information for a Cape Clear type mapping.
 */
public interface CCTypeMappingLoader
{
  /**
   * Fills in the given mapping; read failures surface as IOException.
   */
  public void load(CCTypeMapping mapping) throws IOException;  
}
