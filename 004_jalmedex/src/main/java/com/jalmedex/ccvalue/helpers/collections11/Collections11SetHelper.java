package com.jalmedex.ccvalue.helpers.collections11;

import com.jalmedex.ccvalue.helpers.CollectionHelper;

public class Collections11SetHelper extends CollectionHelper
{
  static Class sunHashSetClass;
  static Class sunSetClass;

  public Collections11SetHelper()
  {
    // Each com.sun class is looked up once and cached in its static field, so later instances
    // reuse it.
    super(
      sunHashSetClass == null ?
        (sunHashSetClass = classForName("com.sun.java.util.collections.HashSet")) :
        sunHashSetClass,
      sunSetClass == null ?
        (sunSetClass = classForName("com.sun.java.util.collections.Set")) :
        sunSetClass,
      java.util.Set.class
    );
  }

  /**
   * Wraps the checked exception in an error because the super call must come first and cannot sit
   * inside a try block.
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
