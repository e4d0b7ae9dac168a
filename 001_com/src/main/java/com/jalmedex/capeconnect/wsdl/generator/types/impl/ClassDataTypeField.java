/*
 * Describes one named field of a schema data type. The field's DataType is either fixed when the
 * field is built or looked up from the factory by Java class each time it is asked for.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

public class ClassDataTypeField implements DataTypeField {

  private final String name;
  private final Class type;
  private final DataTypeFactory factory;
  private final DataType dataType;


  /**
   * The factory must be non-null for getType to work, because no DataType is stored here.
   */
  public ClassDataTypeField(DataTypeFactory factory, String name, Class type) {
    this.factory = factory;
    this.name = name;
    this.type = type;
    this.dataType = null;
  }

  /**
   * A field whose DataType is already known (e.g. a field of the type being built).
   */
  public ClassDataTypeField(String name, DataType dataType) {
    this.factory = null;
    this.name = name;
    this.type = null;
    this.dataType = dataType;
  }


  /**
   * Returns the fixed DataType when the second constructor set one. Otherwise it asks the factory
   * for the type of the stored class on every call, without caching the result.
   */
  public DataType getType() {
    if (dataType != null)
      return dataType;
    return factory.getTypeByClass(type);
  }


  public String getName() {
    return name;
  }

  public DataTypeFactory getDataTypeFactory() {
    return factory;
  }
}
