package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

/**
 * DataType for a parsed IDL type; it has no Java class, so getJavaType always returns null.
 */
public class CorbaDataType implements DataType {
   
   private final String targetNamespace;
   private String schemaName;
   private final TypeSpecDef cls;
   private DataTypeField [] allFields;
   private DataTypeField [] declaredFields;
   private DataType superType;
   private DataType componentType;
   private boolean nillable;
   /**
    * Drives isCCStandardCorbaType and, through it, isDefined.
    */
   private boolean _isInterface;
   private Class holder;
   
   public CorbaDataType(String targetNamespace, String schemaName, TypeSpecDef cls, boolean isInterface) {
      this(targetNamespace, schemaName, cls, null, true, isInterface);
   }
   
   public CorbaDataType(String targetNamespace, String schemaName, TypeSpecDef cls, DataType superType, boolean nillable, boolean isInterface) {
      this(targetNamespace, schemaName, cls, superType, nillable, null, isInterface);
   }
   
   /**
    * Fields are not set here; getFields and getDeclaredFields return null until the protected
    * setters are called.
    */
   public CorbaDataType(String targetNamespace, String schemaName, TypeSpecDef cls, DataType superType, boolean nillable, DataType componentType, boolean isInterface) {
      this.targetNamespace = targetNamespace;
      this.schemaName = schemaName;
      this.cls = cls;
      this.nillable = nillable;
      this.componentType = componentType;
      this._isInterface = isInterface;
      if (superType != null) this.superType = superType;
      if (componentType != null) this.componentType = componentType;
   }
   
   /**
    * Get the Java Class which this DataType represents
    * @return  A Class which this DataType represents
    */
   public Class getJavaType() {
      return null;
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
    * Always false here.
    */
   public boolean hasDeclaration() {
      return false;
   }
   
   /**
    * If true the schema element will declare an element name in the wrapper type.
    * Ignored here.
    *
    * @param   hasIt    If true, the schema element will declare an element name in the wrapper type.
    */
   public void setHasDeclaration(boolean hasIt) {
   }
   
   /**
    * A DataType representing the super type of this DataType.
    * Always null here.
    */
   public DataType getSuperType() {
      return null;
   }
   
   public String getTargetNamespace() {
      return this.targetNamespace;
   }
   
   public DataTypeField[] getDeclaredFields() {
      // May be null; there is no empty-array fallback as in ClassDataType.
      return this.declaredFields;
   }
   
   protected void setDeclaredFields(DataTypeField [] fields) {
      this.declaredFields = fields;
   }
   
   public DataTypeField[] getFields() {
      // May be null, as with getDeclaredFields.
      return this.allFields;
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
      return _isInterface;
   }
   
   public boolean isDefined() {
      // Unlike ClassDataType, this also counts isCCStandardCorbaType, so interface types are
      // defined.
      return (isBuiltIn() || isCCStandardCollectionType() || isCCStandardType() || isCCStandardCorbaType());
   }
   
   /**
    * Determine if this data type represents an array or a collection type.
    */
   public boolean isArray() {
      // Without a type definition the type is neither an array nor an enum.
      if (cls == null) return false;
      
      // Type codes 11 and 2 are both treated as arrays.
      return (cls.type == TypeSpecDef.ARRAY || cls.type == TypeSpecDef.SEQUENCE);
   }
   
   public boolean isMime() {
      return false;
   }
   
   public boolean isEnum() {
      if (cls == null) return false;
      
      // Only type code 9 is treated as an enum.
      return (cls.type == TypeSpecDef.ENUM);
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
    * Always null here.
    */
   public DataType getComponentDataType() {
      return null;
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
