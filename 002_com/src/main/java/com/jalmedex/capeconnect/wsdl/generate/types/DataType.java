/*
 * Describes a Java type as an XML Schema type: its namespace and mutable schema name, its
 * supertype, its fields, and its kind (built-in, array, enum or choice). A schema writer uses
 * these to emit the matching element.
 */
package com.jalmedex.capeconnect.wsdl.generate.types;

public interface DataType {

    public String getTargetNamespace();

    public Class getJavaType();

    public String getSchemaName();

      public void setSchemaName(String name);

    public DataType getSuperType();

      public DataTypeField[] getDeclaredFields();

    public DataTypeField[] getFields();

    public boolean isBuiltIn();

    public boolean isArray();

    public boolean isEnum();

    public boolean isChoice();

    public DataType getComponentDataType();

      public boolean isNillable();

    public DataTypeFactory getFactory();

    /**
     * Answer null if not returning a helper generated type
     */
    public String getHelperName();
}
