package com.jalmedex.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *  Keeps track of the indentation level and the matching prefix strings.
 *  
*/
final class Indentation {
  /**
   * Values below 2 are raised to 2 when the first table is allocated.
   */
  public static int GROW_AMOUNT = 10;
  //to prevent memory allocation over and over again
  final static Map indentMap = Collections.synchronizedMap(new HashMap(89));
  String[] array;
  int indent;
  final String indentString;
  
  
  /**
   *  Class constructor
   *  
   *  @param indentStr the string used for one level of indentation
  */
  Indentation(String indentStr) {
    indentString = indentStr;
    // Prefix tables are shared by indent string. A table grown by one instance is reused by later
    // instances.
    array = (String[]) indentMap.get(indentString);
    if(array == null) {
      growArray();
    }
  }
  
  
  /**
   *  Increases the level by one
   *  
   *  @return the prefix for the new level
  */
  final String indent() {
    ++indent;
    if(indent >= array.length) {
      growArray();
    }
    return array[indent];
  }
  
  
  /**
   *  Decreases the level by one, not below zero
   *  
   *  @return the prefix for the new level
  */
  final String unindent() {
    --indent;
    if(indent < 0) {
      indent = 0;
    }
    // The level never drops below zero, so an extra outdent returns "".
    return array[indent];
  }
  
  
  /**
   *  Extends the table of prefixes by GROW_AMOUNT levels
   *  
  */
  final void growArray() {
    int start;
    if(array == null) {
      array = 
      new String[GROW_AMOUNT < 2 ? 2 : GROW_AMOUNT];
      array[0] = "";
      array[1] = indentString;
      start = 2;
    }
    else {
      // Grows the table by GROW_AMOUNT entries, e.g. from 10 to 20.
      final String[] newArray = new String[array.length + GROW_AMOUNT];
      System.arraycopy(array, 0, newArray, 0, array.length);
      start = array.length;
      array = newArray;
    }
    final int size = array.length;
    for(int i=start;i<size;i++) {
      // Entry i holds the indent string repeated i times, e.g. "  " gives "", "  ", "    ".
      array[i] = array[i-1] + indentString;
    }
    //we don't want to create a lot of garbage, we want to share most of it
    indentMap.put(indentString, array);
  }
}
