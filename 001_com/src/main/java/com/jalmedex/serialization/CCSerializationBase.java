package com.jalmedex.serialization;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Common part of serializers, deserializers and their factories: the Java class and XML type they
 * were set up for, and the checks whether they can handle another class or type.
 */
public interface CCSerializationBase
{
  /**
   * Set up for a Java class and an XML type, with optional properties.
   */
  void init(Class theJavaClass, QName theXmlType, Map theProperties);

  Class getJavaClass();

  QName getXmlType();

  boolean canHandleClass(Class checkClass);

  boolean canHandleXmlType(QName xmlType);
}
