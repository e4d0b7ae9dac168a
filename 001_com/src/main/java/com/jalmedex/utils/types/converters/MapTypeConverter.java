/*
 * Copies the entries of a Map value into a new Map of the requested class, returning null when the
 * value is null or not a Map.
 */
package com.jalmedex.utils.types.converters;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * A convert capable of converting a Map to another type of Map
 */
public class MapTypeConverter implements TypeConverter {
  
  public Object convert(Object value, Class cls) throws TypeConversionException {
    if (value == null)
      return null;
    if (!(value instanceof Map))
      return null;
    
    Map result;
    if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
      // A sorted target gets a TreeMap when the target accepts one, as SortedMap does; otherwise
      // it gets a ConcurrentSkipListMap, as for ConcurrentNavigableMap.
      if (java.util.SortedMap.class.isAssignableFrom(cls))
        result = cls.isAssignableFrom(TreeMap.class) ? (Map)new TreeMap((Map)value) : new ConcurrentSkipListMap((Map)value);
      else
        result = new HashMap((Map)value);
    }
    else {
      try {
        // Needs an accessible no-argument constructor; any failure, including from putAll, is
        // wrapped below.
        result = (Map)cls.newInstance();
        result.putAll((Map)value);
      }
      catch (Throwable t) {
        throw new TypeConversionException("failed to convert value of type " + value.getClass().getName() + " to type " + cls.getName(), t);
      }
    }

    return result;
  }
}
