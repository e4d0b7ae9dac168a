/*
 * A nillable class data type flagged as built-in, so its references use the xsd: prefix instead of
 * xsd1:.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.impl;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;

public class BuiltInDataType extends ClassDataType {

  public BuiltInDataType(String targetNamespace, String schemaName, Class cls) {
    // With no supertype given, getSuperType falls back to the Java superclass.
    this(targetNamespace, schemaName, cls, null);
  }


  public BuiltInDataType(String targetNamespace, String schemaName, Class cls, DataType superType) {
    super(targetNamespace, schemaName, cls, superType, true);
  }

  public boolean isBuiltIn() {
    return true;
  }
}
