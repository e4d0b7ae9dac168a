/*
 * Thrown by CCResourceBundleUtils.getIntForKey for a missing key or non-integer text.
 */
package com.jalmedex.resource;

public class CCResourceException extends Exception
{
  public CCResourceException()
  {
  }

  public CCResourceException(String msg)
  {
    super(msg);
  }
}
