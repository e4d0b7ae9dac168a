package com.jalmedex.resource;

import java.io.Serializable;

/**
 * Names one message in a package's resource bundle. The key is looked up in the bundles of a
 * {@link CCResourceBundle}; the message arguments travel separately.
 */
public class ResourceKey implements Serializable
{
  private final String key;

  public ResourceKey(String key)
  {
    this.key = key;
  }

  /**
   * The bundle key, e.g. "xml.schema.som.element.localname".
   */
  public String getKey()
  {
    return key;
  }

  public String toString()
  {
    return key;
  }
}
