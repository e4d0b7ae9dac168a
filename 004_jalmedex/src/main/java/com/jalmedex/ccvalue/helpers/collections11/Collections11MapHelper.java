/*
 * Builds a MapHelper from com.sun.java.util.collections.Map and HashMap. Both are loaded by name
 * on first construction and cached in static fields.
 */
package com.jalmedex.ccvalue.helpers.collections11;

import com.jalmedex.ccvalue.helpers.MapHelper;

public class Collections11MapHelper extends MapHelper
{
  static Class sunMapClass;
  static Class sunHashMapClass;

  public Collections11MapHelper()
  {
    super(
      sunMapClass == null ?
        (sunMapClass = classForName("com.sun.java.util.collections.Map")) :
        sunMapClass,
      sunHashMapClass == null ?
        (sunHashMapClass = classForName("com.sun.java.util.collections.HashMap")) :
        sunHashMapClass
    );
  }

  /**
   * A missing class surfaces as NoClassDefFoundError, and the cache field stays null for a retry.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
