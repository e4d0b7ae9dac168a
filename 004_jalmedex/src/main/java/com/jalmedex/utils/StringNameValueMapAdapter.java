/*
 * Keeps name/value string pairs as a StringNameValue array and converts them to and from a Map:
 * setMap builds a new array from the map's entries, and getMap builds a new HashMap from the
 * array. Both equals and hashCode work on a copy sorted by name, so two adapters holding the same
 * pairs in different order compare equal and hash alike.
 */
package com.jalmedex.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringNameValueMapAdapter {
  
  public static final StringNameValue[] EMPTY_ARRAY = new StringNameValue[0];
  
  /**
   * Starting from the shared empty array lets getMap on a new adapter return an empty map.
   */
  private StringNameValue[] property = EMPTY_ARRAY;
 
  public StringNameValueMapAdapter() {
  }
  
  /**
   * Stores the given array itself, not a copy.
   */
  StringNameValueMapAdapter(StringNameValue[] aProperty) {
    this.property = aProperty;
  }
  
  public Map getMap() {
    return array2map(this.property);
  }
  
  public void setMap(Map theProperties) {
    this.property = map2array(theProperties);
  }
  
  /**
   * Compares the entries sorted by name, so the order in which
   * they were added does not matter.
   */
  public boolean equals(Object o) {
    if (o instanceof StringNameValueMapAdapter) {
      return ArrayUtils.equals(getSortedArray(), ((StringNameValueMapAdapter)o).getSortedArray());
    } else {
      return false;
    }
  }
  
  private synchronized StringNameValue[] getSortedArray() {
    // Sorting a clone leaves the stored order untouched.
    StringNameValue[] result = (StringNameValue[])this.property.clone();
    Arrays.sort(result, comparator);
    return result;
  }
  
  public int hashCode() {
    return ArrayUtils.hashCode(getSortedArray());
  }

  /**
   * Orders entries by name.
   */
  private static Comparator comparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      StringNameValue first = (StringNameValue)o1;
      StringNameValue second = (StringNameValue)o2;
      return first.getName().compareTo(second.getName());
    }
  };  
  
  public static StringNameValue[] map2array(Map aMap) {
    StringNameValue[] result = new StringNameValue[aMap.size()];
    int i = 0;
    Iterator iter = aMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();
      // Keys and values are cast to String, so a map holding other types throws ClassCastException
      // here.
      result[i++] = new StringNameValue((String)entry.getKey(), (String)entry.getValue());
    }
    return result;
  }

  public static Map array2map(StringNameValue[] anArray) {
    Map result = new HashMap();
    for (int i = 0; i < anArray.length; i++) {
      // With duplicate names, the later array entry overwrites the earlier one's value.
      result.put(anArray[i].getName(), anArray[i].getValue());
    }
    return result;
  }
  
}
