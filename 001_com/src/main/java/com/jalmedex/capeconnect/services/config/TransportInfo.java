/*
 * Serializable bean holding one transport listener's name, description, type and enabled and
 * started flags, filled through its setters and read back through its getters. It keeps no rules
 * of its own: the strings stay null and the flags false until set, and no setter checks its
 * argument.
 */
package com.jalmedex.capeconnect.services.config;

import java.io.Serializable;

/**
 * Summary of a configured transport listener, as listed by the
 * configuration service.
 */
public class TransportInfo implements Serializable
{
  private String name;
  private String description;
  private String type;
  private boolean enabled;
  private boolean started;

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription( String description )
  {
    this.description = description;
  }

  public String getType()
  {
    return type;
  }

  public void setType( String type )
  {
    this.type = type;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled( boolean enabled )
  {
    this.enabled = enabled;
  }

  public boolean isStarted()
  {
    return started;
  }

  public void setStarted( boolean started )
  {
    this.started = started;
  }
}
