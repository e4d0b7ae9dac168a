/*
 * Pairs a field name with its DataType, as DataType's field getters return.
 */
package com.jalmedex.capeconnect.wsdl.generator.types;

public interface DataTypeField
{
  public String getName();
  
  public DataType getType();
}
