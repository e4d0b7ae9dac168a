/*
 * A nillable class data type that always reports itself as an array of the given component type
 * and has no helper name.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.impl;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;

public class ArrayDataType extends ClassDataType {

  public ArrayDataType(String targetNamespace, String schemaName, Class cls, DataType superType, DataType componentType) {
    super(targetNamespace, schemaName, cls, superType, true, componentType);
  }

  public boolean isArray() {
    return true;
  }

  public String getHelperName() {
    return null;
  }

}
