package com.jalmedex.capeconnect.application.metadata;

import javax.xml.namespace.QName;

/**
 * XmlJavaTypeMap class maps a QName to a given class. It is used to delegate 
 * getting the Java class for a given XML type (qname).
 */ 
public interface  XmlJavaTypeMap { 
  
  /**
   * Get the Java type corresponding to the given XML type.
   */
  public Class getJavaType(QName anXmlType);

}
