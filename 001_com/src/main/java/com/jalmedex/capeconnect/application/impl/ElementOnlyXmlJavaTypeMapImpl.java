/*
 * Reports org.w3c.dom.Element as the Java type for every XML type and ignores the QName passed in.
 */
package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;

import javax.xml.namespace.QName;

/**
 * Maps all xml types to org.w3c.dom.Element.
 *
 */
public class ElementOnlyXmlJavaTypeMapImpl implements XmlJavaTypeMap {

  /* (non-Javadoc)
   * @see com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap#getJavaType(javax.xml.namespace.QName)
   */
  public Class getJavaType(QName anXmlType) {
    // The class is loaded on the first call and cached in elementClass, and later calls return the
    // cached value.
    return (elementClass == null ? (elementClass = classForName("org.w3c.dom.Element")) : elementClass);
  }
  static Class elementClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
