/*
 * Serialization error that carries a ResourceKey, optional format parameters, a cause, a title, an
 * error number and a Location; every constructor forwards its arguments unchanged to
 * LocationException. SerializationUtils and CCTypeMappingBindingFactory throw it with keys such as
 * "serialization.utils.failed", and their catch blocks rethrow it as-is so it is not wrapped in a
 * second instance. Overloads that take a CCResourceBundle let the caller choose the bundle; the
 * others pass only the key.
 */
package com.jalmedex.serialization;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.Location;
import com.jalmedex.utils.exception.CCException;
import com.jalmedex.utils.exception.LocationException;
import com.jalmedex.utils.resource.SimpleResourceBundle;

public class SerializationException extends LocationException
{
  /**
   * Static, so every instance shares one bundle, built from the name "SerializationException" and
   * CCException.BUNDLE.
   */
  public final static CCResourceBundle BUNDLE = new SimpleResourceBundle(
      "SerializationException", CCException.BUNDLE);

  public SerializationException(CCResourceBundle bundle, ResourceKey messageKey,
      Object[] messageParameters, Location location)
  {
    super(bundle, messageKey, messageParameters, location);
  }

  public SerializationException(CCResourceBundle bundle, ResourceKey messageKey,
      Object[] messageParameters, Throwable cause, Location location)
  {
    super(bundle, messageKey, messageParameters, cause, location);
  }

  public SerializationException()
  {
    super();
  }

  public SerializationException(ResourceKey messageKey)
  {
    super(messageKey);
  }

  public SerializationException(ResourceKey messageKey, Location location)
  {
    super(messageKey, location);
  }

  /**
   * Form used throughout SerializationUtils and CCTypeMappingBindingFactory, e.g. key
   * "serialization.binding.classnotfound" with parameters { className, encoding }.
   */
  public SerializationException(ResourceKey messageKey, Object[] messageParameters)
  {
    super(messageKey, messageParameters);
  }

  public SerializationException(ResourceKey messageKey, Object[] messageParameters, Location location)
  {
    super(messageKey, messageParameters, location);
  }

  public SerializationException(ResourceKey messageKey, Throwable throwable)
  {
    super(messageKey, throwable);
  }

  /**
   * Keeps the original Throwable as the cause while attaching a Location.
   */
  public SerializationException(ResourceKey messageKey, Throwable throwable, Location location)
  {
    super(messageKey, throwable, location);
  }

  public SerializationException(ResourceKey messageKey, Object[] messageParameters,
      Throwable cause)
  {
    super(messageKey, messageParameters, cause);
  }

  public SerializationException(CCResourceBundle bundle, ResourceKey messageKey,
      Object[] messageParameters, Throwable cause)
  {
    super(bundle, messageKey, messageParameters, cause);
  }

  public SerializationException(ResourceKey messageKey, Object[] messageParameters,
      Throwable cause, String title, int errorNumber)
  {
    super(messageKey, messageParameters, cause, title, errorNumber);
  }

  public SerializationException(CCResourceBundle bundle, ResourceKey messageKey,
      Object[] messageParameters, Throwable cause, String title, int errorNumber)
  {
    super(bundle, messageKey, messageParameters, cause, title, errorNumber);
  }

  public SerializationException(ResourceKey messageKey, Object[] messageParameters,
      Throwable cause, Location location)
  {
    super(messageKey, messageParameters, cause, location);
  }

  public SerializationException(ResourceKey messageKey, Object[] messageParameters,
      Throwable cause, String title, int errorNumber, Location location)
  {
    super(messageKey, messageParameters, cause, title, errorNumber, location);
  }

  public SerializationException(CCResourceBundle bundle, ResourceKey messageKey,
      Object[] messageParameters, Throwable cause, String title, int errorNumber, Location location)
  {
    super(bundle, messageKey, messageParameters, cause, title, errorNumber, location);
  }

  /**
   * Returns the shared static BUNDLE rather than creating a new bundle for each exception.
   */
  public CCResourceBundle getDefaultResourceBundle()
  {
    return BUNDLE;
  }
}
