package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Maps all xml types to org.w3c.dom.Element.
 *
 */
public class ElementOnlyXmlJavaTypeMapImpl implements XmlJavaTypeMap {

  /* (non-Javadoc)
   * @see com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap#getJavaType(javax.xml.namespace.QName)
   */
  public Class getJavaType(QName anXmlType) {
    // Every XML type, including a null QName, maps to org.w3c.dom.Element.
    return Element.class;
  }
}
