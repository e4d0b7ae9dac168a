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
      if (java.util.SortedSet.class.isAssignableFrom(cls))
        targetClass = java.util.TreeSet.class;
      else if (java.util.Set.class.isAssignableFrom(cls))
        targetClass = java.util.HashSet.class;
      else if (java.util.SortedMap.class == cls)
        targetClass = java.util.TreeMap.class;
      else
        targetClass = java.util.ArrayList.class;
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
}
