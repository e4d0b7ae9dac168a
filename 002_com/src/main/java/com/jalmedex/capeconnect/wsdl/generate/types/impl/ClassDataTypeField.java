package com.jalmedex.capeconnect.wsdl.generate.types.impl;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeField;

public class ClassDataTypeField implements DataTypeField {

  private final String name;
  private final Class type;
  private final DataTypeFactory factory;


  /**
   * Only the Class is stored. Its DataType is looked up again through the factory on every
   * getType() call.
   */
  public ClassDataTypeField(DataTypeFactory factory, String name, Class type) {
    this.factory = factory;
    this.name = name;
    this.type = type;
  }


  public DataType getType() {
    return factory.getTypeByClass(type);
  }


  public String getName() {
    return name;
  }

  public DataTypeFactory getDataTypeFactory() {
    return factory;
  }
}
