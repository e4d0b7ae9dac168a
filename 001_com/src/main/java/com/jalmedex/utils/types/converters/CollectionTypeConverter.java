package com.jalmedex.utils.types.converters;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * A convert capable of converting a collection to another type of collection
 */
public class CollectionTypeConverter implements TypeConverter {
  
  /**
   * A null or non-Collection value yields null rather than an exception.
   */
  public Object convert(Object value, Class cls) throws TypeConversionException {
    if (value == null)
      return null;
    if (!(value instanceof Collection))
      return null;
    
    Class targetClass = cls;
    
    // An interface or abstract target is swapped for a concrete class. Any SortedSet type becomes
    // TreeSet, any other Set type becomes HashSet, exactly SortedMap becomes TreeMap, and
    // everything else becomes ArrayList.
    if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
      // The SortedSet test must come before the Set test, because SortedSet is itself assignable
      // to Set.
      if ((sortedSetClass == null ? (sortedSetClass = classForName("java.util.SortedSet")) : sortedSetClass).isAssignableFrom(cls))
        targetClass = treeSetClass == null ? (treeSetClass = classForName("java.util.TreeSet")) : treeSetClass;
      else if ((setClass == null ? (setClass = classForName("java.util.Set")) : setClass).isAssignableFrom(cls))
        targetClass = hashSetClass == null ? (hashSetClass = classForName("java.util.HashSet")) : hashSetClass;
      else if ((sortedMapClass == null ? (sortedMapClass = classForName("java.util.SortedMap")) : sortedMapClass) == cls)
        targetClass = treeMapClass == null ? (treeMapClass = classForName("java.util.TreeMap")) : treeMapClass;
      else
        targetClass = arrayListClass == null ? (arrayListClass = classForName("java.util.ArrayList")) : arrayListClass;
    }

    try {
      // The target class needs an accessible no-argument constructor. Any failure here, including
      // a bad cast, is wrapped in a TypeConversionException.
      Collection result = (Collection)targetClass.newInstance();
      result.addAll((Collection)value);
      return result;
    }
    catch (Throwable t) {
      throw new TypeConversionException("failed to convert value of type " + value.getClass().getName() + " to type " + cls.getName(), t);
    }
  }
  
  static Class sortedSetClass;

  static Class treeSetClass;

  static Class setClass;

  static Class hashSetClass;

  static Class sortedMapClass;

  static Class treeMapClass;

  static Class arrayListClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (java.lang.ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
