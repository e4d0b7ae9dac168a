/*
 * Keeps one JAX-RPC type mapping per encoding style URI, plus an optional default. getTypeMapping
 * creates mappings lazily. When no mapping is registered for a non-null URI, it asks
 * CCTypeMappingBindingFactory for a binding through the system schema manager; if one exists, it
 * builds a CCTypeMapping limited to that encoding and caches it under the URI. Every method that
 * touches the map or the default is synchronized on the registry.
 */
package com.jalmedex.serialization;

import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.binding.CCTypeMappingBindingFactory;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * Holds a CCTypeMapping per encoding style URI. An encoding asked for that nothing was registered
 * under gets a new mapping with the binding of that encoding, if one is bound to it.
 */
public class CCTypeMappingRegistry implements TypeMappingRegistry
{
  // key is the encoding style URI, value the TypeMapping
  private final Map mappings = new HashMap(7);
  /**
   * Null until registerDefault sets it, or after clear or removeTypeMapping removes it.
   */
  private TypeMapping defaultMapping;

  public synchronized TypeMapping register(String encodingStyleURI, TypeMapping mapping)
  {
    return (TypeMapping) mappings.put(encodingStyleURI, mapping);
  }

  public synchronized void registerDefault(TypeMapping mapping)
  {
    defaultMapping = mapping;
  }

  /**
   * The mapping registered as default, else the one for the literal ("") encoding.
   */
  public synchronized TypeMapping getDefaultTypeMapping()
  {
    if (defaultMapping == null) {
      // Without a default, falls back to the literal "" encoding, which may create and cache that
      // mapping.
      return getTypeMapping("");
    }
    return defaultMapping;
  }

  public synchronized String[] getRegisteredEncodingStyleURIs()
  {
    return (String[]) mappings.keySet().toArray(new String[mappings.size()]);
  }

  public synchronized TypeMapping getTypeMapping(String encodingStyleURI)
  {
    TypeMapping mapping = (TypeMapping) mappings.get(encodingStyleURI);
    // A null URI is never passed to the binding factory; whatever the map holds under null is
    // returned.
    if (mapping == null && encodingStyleURI != null) {
      CCTypeMappingBinding binding;
      try {
        binding = CCTypeMappingBindingFactory.getBinding(encodingStyleURI, SchemaManager.getSystemInstance(), null);
      } catch (SerializationException e) {
        // A binding failure becomes an unchecked JAX-RPC exception, since this method declares no
        // checked exceptions.
        throw new JAXRPCExceptionImpl(e.getMessage(), e);
      }
      if (binding != null) {
        CCTypeMapping ccMapping = (CCTypeMapping) createTypeMapping();
        ccMapping.setBinding(binding);
        ccMapping.setSupportedEncodings(new String[] { encodingStyleURI });
        // Cached, so later calls for the same URI return this same mapping.
        mappings.put(encodingStyleURI, ccMapping);
        mapping = ccMapping;
      }
    }
    return mapping;
  }

  public TypeMapping createTypeMapping()
  {
    return new CCTypeMapping();
  }

  public synchronized TypeMapping unregisterTypeMapping(String encodingStyleURI)
  {
    return (TypeMapping) mappings.remove(encodingStyleURI);
  }

  public synchronized boolean removeTypeMapping(TypeMapping mapping)
  {
    boolean removed = false;
    for (Iterator it = mappings.values().iterator(); it.hasNext();) {
      // Compares by identity and keeps looping, so a mapping registered under several URIs is
      // removed from each of them.
      if (it.next() == mapping) {
        it.remove();
        removed = true;
      }
    }
    // Clearing the default also counts as a removal.
    if (defaultMapping == mapping) {
      defaultMapping = null;
      removed = true;
    }
    return removed;
  }

  public synchronized void clear()
  {
    mappings.clear();
    defaultMapping = null;
  }
}
