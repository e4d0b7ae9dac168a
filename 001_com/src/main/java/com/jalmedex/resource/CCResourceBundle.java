/*
 * Resolves a ResourceKey to text from a list of underlying bundles.
 */
package com.jalmedex.resource;

import java.util.List;

public interface CCResourceBundle
{
  List getResourceBundles();

  String getResourceString(ResourceKey key);
}
