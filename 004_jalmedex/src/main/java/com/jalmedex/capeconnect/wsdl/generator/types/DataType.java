/*
 * Declares the view of a schema-mapped type that the WSDL generator uses: its namespace and schema
 * name, the Java class and an optional holder class, an optional super type with declared and full
 * field lists, a component type, and a set of classification flags. The holder and the schema name
 * are the only properties it lets callers change.
 */
package com.jalmedex.capeconnect.wsdl.generator.types;

/**
 * 
 * DataType is used to represent a composite DataType. The types are mapped to a corresponding <code>xsd:type</code>
 *
 */public interface DataType
{
  public String getTargetNamespace();
  
  public Class getJavaType();
  
  public void setJavaTypeHolder(Class clazz);

  public Class getJavaTypeHolder();
  
  public boolean hasJavaTypeHolder();
  
  public String getSchemaName();
  
  public void setSchemaName(String schemaName);
  
  public boolean hasDeclaration();
  
  public DataType getSuperType();
  
  public DataTypeField[] getDeclaredFields();  
  
  public DataTypeField[] getFields();
  
  public boolean isBuiltIn();
  
  public boolean isArray();
  
  public boolean isMime();
  
  public boolean isCCStandardType();
    
  public boolean isCCStandardCollectionType();

  public boolean isCCStandardCorbaType();
  
  public boolean isDefined();
  
  public boolean isEnum();
  
  public boolean isChoice();

  public boolean isSimpleContent();

  public DataType getComponentDataType();
  
  public boolean isNillable();
  
  public DataTypeFactory getFactory();
}
