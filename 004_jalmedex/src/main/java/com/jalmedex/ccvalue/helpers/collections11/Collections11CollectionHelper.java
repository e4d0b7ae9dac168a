package com.jalmedex.ccvalue.helpers.collections11;

import com.jalmedex.ccvalue.helpers.CollectionHelper;

public class Collections11CollectionHelper extends CollectionHelper
{
  static Class sunArrayListClass;
  static Class sunCollectionClass;

  public Collections11CollectionHelper()
  {
    // Each com.sun class is looked up once and cached in its static field, so later instances
    // reuse it.
    super(
      sunArrayListClass == null ?
        (sunArrayListClass = classForName("com.sun.java.util.collections.ArrayList")) :
        sunArrayListClass,
      sunCollectionClass == null ?
        (sunCollectionClass = classForName("com.sun.java.util.collections.Collection")) :
        sunCollectionClass,
      java.util.List.class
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
