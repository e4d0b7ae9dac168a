package com.jalmedex.capeconnect.wsdl.generate.types;

/**
 * A simple interface to determine the pluggable mapping strategies for Java Types into
 * WSDL Schema types
 */
public interface DataTypeIdentifier {

  /**
   * @param schemaName the proposed name for the complex type - this may change though
   * @param fact the factory the mapped type belongs to
   * @param cl the class to be mapped
   * @return the DataType for the given class or null if the identifier does not know how
   *  to handle the given class
   */
  public DataType mapType(String schemaName, DataTypeFactory fact, Class cl);
}
