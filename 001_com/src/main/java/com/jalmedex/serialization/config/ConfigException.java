/*
 * Exception for configuration failures, whose constructors pass each combination of message key,
 * parameters, cause, resource bundle, fault code, HTTP code and location unchanged to
 * SerializationException.
 */
package com.jalmedex.serialization.config;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.Location;

/**
 * Adds no state, and AbstractConfigLoader rethrows it unwrapped while wrapping other failures, so
 * callers can tell configuration errors apart.
 */
public class ConfigException extends SerializationException {

  /**
   * Sets no message key, leaving every field to the superclass defaults.
   */
  public ConfigException() {
    // noop
  }
  
  public ConfigException(ResourceKey messageKey) {
    super(messageKey);
  }
  
  public ConfigException(ResourceKey messageKey, Location location) {
    super(messageKey, location);
  }
  
  /**
   * The parameters travel with the key, and loaders fill them with details such as the location
   * that failed.
   */
  public ConfigException(ResourceKey messageKey, Object[] messageParameters) {
    super(messageKey, messageParameters);
  }

  public ConfigException(ResourceKey messageKey, Object[] messageParameters, Location location) {
    super(messageKey, messageParameters, location);
  }

  /**
   * Variants taking a bundle use it instead of the default one for the key.
   */
  public ConfigException(CCResourceBundle rb, ResourceKey messageKey, Object[] messageParameters, Location location) {
    super(rb, messageKey, messageParameters, location);
  }

  public ConfigException(ResourceKey messageKey, Throwable cause) {
    super(messageKey, cause);
  }

  public ConfigException(ResourceKey messageKey, Throwable cause, Location location) {
    super(messageKey, cause, location);
  }

  public ConfigException(ResourceKey messageKey, Object[] messageParameters, Throwable cause) {
    super(messageKey, messageParameters, cause);
  }

  public ConfigException(CCResourceBundle rb, ResourceKey messageKey, Object[] messageParameters, Throwable cause) {
    super(rb, messageKey, messageParameters, cause);
  }

  public ConfigException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, Location location) {
    super(messageKey, messageParameters, cause, location);
  }

  public ConfigException(CCResourceBundle rb, ResourceKey messageKey, Object[] messageParameters, Throwable cause, Location location) {
    super(rb, messageKey, messageParameters, cause, location);
  }

  /**
   * Fault and HTTP codes are only forwarded for the superclass to hold.
   */
  public ConfigException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, String faultCode, int httpCode) {
    super(messageKey, messageParameters, cause, faultCode, httpCode);
  }

  public ConfigException(CCResourceBundle rb, ResourceKey messageKey, Object[] messageParameters, Throwable cause, String faultCode, int httpCode) {
    super(rb, messageKey, messageParameters, cause, faultCode, httpCode);
  }


  public ConfigException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, String faultCode, int httpCode, Location location) {
    super(messageKey, messageParameters, cause, faultCode, httpCode, location);
  }

  public ConfigException(CCResourceBundle rb, ResourceKey messageKey, Object[] messageParameters, Throwable cause, String faultCode, int httpCode, Location location) {
    super(rb, messageKey, messageParameters, cause, faultCode, httpCode, location);
  }

}
