/*
 * A JavaBean data type whose isChoice is true. DataTypeXmlWriterImpl therefore writes its fields
 * inside xsd:choice rather than xsd:sequence.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.impl;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.javabean.JavaBeanDataType;

public class ChoiceDataType extends JavaBeanDataType {

  public ChoiceDataType(String namespaceUri, String name, Class cls) {
    super(namespaceUri, name, cls);

  }


  /**
   * Lets the identifier supply nillability and explicit supertype and component types, which the
   * shorter constructor leaves to the parent.
   */
  public ChoiceDataType(String namespaceUri, String schemaName, Class cl, DataType superType, boolean nillable,
                        DataType componentType) {
    super(namespaceUri, schemaName, cl, superType, nillable, componentType);
  }


  public boolean isChoice() {
    return true;
  }
}
