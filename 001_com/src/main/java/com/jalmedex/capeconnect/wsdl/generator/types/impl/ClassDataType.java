package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

/**
 * A class-reflection class with all information to generate a DataType.
 */
public class ClassDataType implements DataType {
   
   private final String targetNamespace;
   private String schemaName;
   private final Class cls;
   private Class holder;
   private DataTypeField [] allFields;
   private DataTypeField [] declaredFields;
   private DataType superType;
   private DataType componentType;
   private boolean nillable;
   private boolean hasDeclaration;
   
   /**
    * Nillable, with no super type, component type or precomputed fields.
    */
   public ClassDataType(String targetNamespace, String schemaName, Class cls, boolean hasDeclaration) {
      this(targetNamespace, schemaName, cls, null, true, hasDeclaration);
   }
   
   public ClassDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable, boolean hasDeclaration) {
      this(targetNamespace, schemaName, cls, superType, nillable, hasDeclaration, null, null);
   }
   
   /**
    * fields may be null; getFields then yields a new empty array on each call.
    */
   public ClassDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable, boolean hasDeclaration, DataType componentType, DataTypeField [] fields) {
      this.targetNamespace = targetNamespace;
      this.schemaName = schemaName;
      this.cls = cls;
      this.nillable = nillable;
      this.hasDeclaration = hasDeclaration;
      this.componentType = componentType;
      if (superType != null) setSuperType(superType);
      if (componentType != null) this.componentType = componentType;
      
      setFields(fields);
      // Declared fields start unset; subclasses fill them through setDeclaredFields.
      setDeclaredFields(null);
   }
   
   /**
    * Get the Java Class which this DataType represents
    * @return  A Class which this DataType represents
    */
   public Class getJavaType() {
      return this.cls;
   }
   
   /**
    * Set a Java Class to hold the value represented by this DataType.
    * @param   holder    A Holder for the Java Type represented by this DataType
    */
   public void setJavaTypeHolder(Class holder) {
      this.holder = holder;
   }
   
   /**
    * Get an optional Java Class which may be used to hold the value represented by this DataType.
    */
   public Class getJavaTypeHolder() {
      return this.holder;
   }
   
   /**
    * Indicate if getJavaTypeHolder() will return a non-null value.
    */
   public boolean hasJavaTypeHolder() {
      // A subclass that overrides getJavaTypeHolder changes this result too.
      return (getJavaTypeHolder() != null);
   }
   
   /**
    * Get the schemaName
    * @return  The name to use for the schema type in a wsdl
    */
   public String getSchemaName() {
      return this.schemaName;
   }
   
   /**
    * Set the schema name
    * @param  name  The name to use for the schema type in a wsdl
    */
   public void setSchemaName(String name) {
      this.schemaName = name;
   }
   
   /**
    * If true the schema element will declare an element name in the wrapper type.
    *
    */ 
   public boolean hasDeclaration() {      
      return this.hasDeclaration;   
   }
   
   /**
    * If true the schema element will declare an element name in the wrapper type.
    *
    * @param   hasIt    If true, the schema element will declare an element name in the wrapper type.
    */
   
   public void setHasDeclaration(boolean hasIt) {
      this.hasDeclaration = hasIt;
   }
   
   /**
    * A DataType representing the super type of this DataType.
    *
    * @param  superType  A DataType representing the super type of this DataType
    */
   protected void setSuperType(DataType superType) {
      this.superType = superType;
   }
   
   public DataType getSuperType() {
      return this.superType;
   }
   
   public String getTargetNamespace() {
      return this.targetNamespace;
   }
   
   public DataTypeField[] getDeclaredFields() {
      // Never null: an unset value reads as a new empty array, so changes to it are not kept.
      return (this.declaredFields == null ? new DataTypeField[0] : this.declaredFields);
   }
   
   protected void setDeclaredFields(DataTypeField [] fields) {
      this.declaredFields = fields;
   }
   
   public DataTypeField[] getFields() {
      // Never null, for the same reason as getDeclaredFields.
      return (this.allFields == null ? new DataTypeField[0] : this.allFields);
   }
   
   protected void setFields(DataTypeField [] fields) {
      this.allFields = fields;
   }
   
   public boolean isBuiltIn() {
      return false;
   }
   
   public boolean isCCStandardType() {
      return false;
   }
   
   public boolean isCCStandardCollectionType() {
      return false;
   }
   
   public boolean isCCStandardCorbaType() {
      return false;
   }
   
   public boolean isDefined() {
      // isCCStandardCorbaType is not consulted here; subclasses widen this by overriding the other
      // checks.
      return (isBuiltIn() || isCCStandardCollectionType() || isCCStandardType());
   }
   
   /**
    * Determine if this data type represents an array or a collection type.
    */
   public boolean isArray() {
      // A collection counts through its component type; a Java array counts even without one, in
      // which case getComponentDataType is null.
      return (this.componentType != null) || getJavaType().isArray();
   }
   
   public boolean isMime() {
      return false;
   }
   
   public boolean isEnum() {
      return false;
   }
   
   public boolean isChoice() {
      return false;
   }
   
   public boolean isSimpleContent() {
      return false;
   }
   
   public boolean isNillable() {
      return this.nillable;
   }
   
   /**
    * Determine if this data type is a holder for a certain type.
    */
   public boolean isHolder() {
      return false;
   }
   
   /**
    * If this data type is an array, get the component symbol which this array represents.
    * If this is not an array, return null.
    */
   public DataType getComponentDataType() {
      return this.componentType;
   }
   
   public String toString() {
      // Starts from Object.toString, so the class name and identity hash come before the fields.
      StringBuffer _sb = new StringBuffer(super.toString());
      _sb.append("[schemaName=");
      _sb.append(this.schemaName);
      _sb.append(", ");
      
      _sb.append("cls=");
      _sb.append(this.cls);
      _sb.append("]");
      
      return _sb.toString();
   }
}
