/*
 * Configures the map identifier with the Map and Map$Entry classes of the
 * com.sun.java.util.collections package. Each class is loaded by name once and cached in a static
 * field.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.identifiers;

public class Map11DataTypeIdentifier extends MapDataTypeIdentifier {
  static Class mapClass;
  static Class mapEntryClass;

  public Map11DataTypeIdentifier() {
    super((mapClass == null ? (mapClass = loadClass("com.sun.java.util.collections.Map")) : mapClass),
        (mapEntryClass == null ? (mapEntryClass = loadClass("com.sun.java.util.collections.Map$Entry")) : mapEntryClass));
  }


  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class makes the constructor throw NoClassDefFoundError.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
