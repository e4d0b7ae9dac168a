package com.jalmedex.capeconnect.wsdl.generator.types;

/**
 * Identifiers shown here return null for a class they do not recognise, rather than throwing.
 */
public interface DataTypeIdentifier
{
  /**
   * Get the DataType for the Java class and the passed schema name.
   * @param schemaName The schema/WSDL name of the type.
   * @param factory The factory used to create or look up types.
   * @param clazz The Java class to map.
   * @return The DataType corresponding to the passed in Java class.
   */ 
  public DataType mapType(String schemaName, DataTypeFactory factory, Class clazz);
}
