/*
 * Serializable holder for one deployed web service application's name, description and enabled
 * flag, filled from the application descriptor when deployed applications are listed.
 */
package com.jalmedex.capeconnect.services.deploy;

import java.io.Serializable;

/**
 * Built field by field through its setters; a new instance has null name and description and
 * enabled false.
 */
public class ApplicationInfo implements Serializable
{

  private String name;
  private String description;
  private boolean enabled;

  public String getName() { return name; }
  public void setName( String aValue ) { name = aValue; }

  public String getDescription() { return description; }
  public void setDescription( String aValue ) { description = aValue; }

  public boolean isEnabled() { return enabled; }
  public void setEnabled( boolean aValue ) { enabled = aValue; }

}

/* end-of-file */
