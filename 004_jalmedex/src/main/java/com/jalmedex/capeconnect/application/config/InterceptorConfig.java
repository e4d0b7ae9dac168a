/*
 * Describes one interceptor: its name, class name, type, string-keyed properties and whether it is
 * required. The type is stored as a string and mapped back through InterceptorType on each getType
 * call, so a blank or unknown value reads back as Undefined. equals and hashCode cover name, class
 * name, type and properties.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Map;

public class InterceptorConfig implements Serializable
{
  private String name = "";
  private String className = "";
  /**
   * Starts empty, so getType on a fresh config returns InterceptorType.Undefined.
   */
  private String type = "";
  private StringNameValueMapAdapter properties;
  /**
   * A required interceptor that fails to load makes the application fail to load; others are
   * skipped with a warning.
   */
  private boolean required;

  public InterceptorConfig()
  {
    this.properties = new StringNameValueMapAdapter();
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getClassName()
  {
    return className;
  }

  public void setClassName(String theClassName)
  {
    className = theClassName;
  }

  public InterceptorType getType()
  {
    return InterceptorType.getInterceptorType(type);
  }

  /**
   * theType must be non-null; its toString is the stored text, e.g. "SoapInterceptor" for
   * InterceptorType.SoapInterceptor.
   */
  public void setType(InterceptorType theType)
  {
    type = theType.toString();
  }

  public boolean isRequired()
  {
    return required;
  }

  public void setRequired(boolean isRequired)
  {
    required = isRequired;
  }

  public Map getProperties()
  {
    return properties.getMap();
  }

  public void setProperties(Map theProperties)
  {
    this.properties.setMap(theProperties);
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof InterceptorConfig))
    {
      return false;
    }
    // The required flag is not compared here or hashed below, so configs that differ only in it
    // are equal.
    InterceptorConfig aInterceptorConfig = (InterceptorConfig) o;

    // name and className are dereferenced directly, so they must stay non-null.
    if (!name.equals(aInterceptorConfig.name))
    {
      return false;
    }

    if (!className.equals(aInterceptorConfig.className))
    {
      return false;
    }

    if (type == null ? aInterceptorConfig.type != null : !type
            .equals(aInterceptorConfig.type))
    {
      return false;
    }

    if (properties == null ? aInterceptorConfig.properties != null : !properties
            .equals(aInterceptorConfig.properties))
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    return (type != null ? type.hashCode() : 0) ^ (name != null ? name.hashCode() : 0)
            ^ (className != null ? className.hashCode() : 0)
            ^ (properties != null ? properties.hashCode() : 0);
  }
}
