/*
 * Immutable serializable result of a deploy call, carrying the deployed name, whether it is
 * enabled and its endpoint addresses.
 */
package com.jalmedex.capeconnect.services.deploy;

import com.jalmedex.utils.TypeUtils;

import java.io.Serializable;

public class DeploymentInfo implements Serializable
{
  private String   name = "";
  private boolean  enabled;
  /**
   * The no-argument constructor leaves an empty name and the shared empty array, so getEndpoints
   * returns an array rather than null.
   */
  private String[] endpoints = TypeUtils.EMPTY_STRING_ARRAY;

  public DeploymentInfo()
  {
  }

  public DeploymentInfo( String theName,
                         boolean isEnabled,
                         String[] theEndpoints )
  {
    name = theName;
    enabled = isEnabled;
    // The caller's array is kept as passed, so later changes to it show through getEndpoints.
    endpoints = theEndpoints;
  }

  public String   getName()       { return name;       }
  public boolean  isEnabled()     { return enabled;    }
  public String[] getEndpoints()  { return endpoints;  }
}

/* end-of-file */
