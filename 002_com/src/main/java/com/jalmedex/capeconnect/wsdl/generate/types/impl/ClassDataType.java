/*
 * Base DataType backed by a Java class. It holds the namespace, a renamable schema name,
 * nillability, and optional explicit supertype and component types; subclasses supply the field
 * arrays through the protected setters. When the supertype or component type is not given, they
 * are derived from the Java class and looked up on the factory instance for this type's namespace.
 */
package com.jalmedex.capeconnect.wsdl.generate.types.impl;

import com.jalmedex.capeconnect.wsdl.generate.types.DataType;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generate.types.DataTypeField;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;

public class ClassDataType implements DataType {

  private final String targetNamespace;
  /**
   * Not final, because setSchemaName may rename the type after it is built.
   */
  private String schemaName;
  private final Class cls;
  /**
   * Stays null until a subclass calls setFields; the XML writer treats null as no fields.
   */
  private DataTypeField[] allFields;
  private DataTypeField[] declaredFields;
  private DataType superType;
  private DataType componentType;
  private boolean nillable;

  public ClassDataType(String targetNamespace, String schemaName, Class cls) {
    this(targetNamespace, schemaName, cls, null, true);
  }


  public ClassDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable) {
    this(targetNamespace, schemaName, cls, superType, nillable, null);
  }


  public ClassDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable,
                       DataType componentType) {
    this.targetNamespace = targetNamespace;
    this.schemaName = schemaName;
    this.cls = cls;
    this.nillable = nillable;
    this.componentType = componentType;

    // A null supertype leaves the field null, so getSuperType derives it from the Java superclass
    // instead.
    if (superType != null) {
      this.superType = superType;
    }

    if (componentType != null) {
      this.componentType = componentType;
    }
  }


  public Class getJavaType() {
    return cls;
  }


  public String getSchemaName() {
    return schemaName;
  }


  public void setSchemaName(String name) {
    schemaName = name;
  }


  /**
   * Not cached: each call asks the factory again. For a class that directly extends Object, it
   * returns the factory's type for Object; for Object itself, an interface or a primitive,
   * getSuperclass is null, so the result is null.
   */
  public DataType getSuperType() {
    DataType result = superType;
    if (result == null) {
      Class type = getJavaType().getSuperclass();
      result = (type == null ? null : getFactory().getTypeByClass(type));
    }
    return result;
  }


  public String getTargetNamespace() {
    return targetNamespace;
  }


  /**
   * Resolved by namespace on every call rather than stored.
   */
  public DataTypeFactory getFactory() {
    return DataTypeFactory.getInstance(getTargetNamespace());
  }


  public DataTypeField[] getDeclaredFields() {
    return declaredFields;
  }


  protected void setDeclaredFields(DataTypeField[] fields) {
    declaredFields = fields;
  }


  public DataTypeField[] getFields() {
    return allFields;
  }


  protected void setFields(DataTypeField[] fields) {
    allFields = fields;
  }


  public boolean isBuiltIn() {
    return false;
  }


  /**
   * True when the type was built with a component type, as ArrayDataType is, or when the Java
   * class is itself an array such as String[].
   */
  public boolean isArray() {
    return (componentType != null || getJavaType().isArray());
  }


  public boolean isEnum() {
    return false;
  }


  public boolean isChoice() {
    return false;
  }


  public boolean isNillable() {
    return nillable;
  }


  /**
   * For int[] with no explicit component, returns the factory's type for int; for a non-array
   * class with none, returns null.
   */
  public DataType getComponentDataType() {
    DataType result = componentType;
    if (result == null && cls.isArray()) {
      result = getFactory().getTypeByClass(cls.getComponentType());
    }
    return result;
  }


  public String getHelperName() {
    return null;
  }


  /**
   * Returns dflt only when the registry resolves cls to its default helper. A specific helper, or
   * a null lookup, gives null.
   */
  protected String getHelperForClass(Class cls, String dflt) {
    CCValueHelperRegistry registry = CCValueHelperRegistry.getSystemInstance();
    CCValueHelper helper = registry.getHelper(cls, true);
    CCValueHelper dfltHelper = registry.getDefaultHelper();
    return (helper != null && helper == dfltHelper ? dflt : null);
  }
  
  public String toString() {
      StringBuffer _sb = new StringBuffer(super.toString());
      _sb.append("[schemaName="); _sb.append(schemaName);
      _sb.append(", "); _sb.append("cls="); _sb.append(cls);
      _sb.append("]");
      return _sb.toString();
  }

}
