package com.jalmedex.capeconnect.wsdl.generator.types;

/**
 * Represents a Java type <em>OR</em> a Corba Type, normalized and mapped to either the XML
 * Schema Type Model or the RMI Type Model.  This is the starting place for WSDL generation
 * as all information is expressed as a DataType.
 */
public interface DataType {
   
   String getTargetNamespace();
   
   /**
    * May be null: the Corba-backed implementation has no Java class.
    */
   Class getJavaType();
   
   void setJavaTypeHolder(Class holder);
   Class getJavaTypeHolder();
   boolean hasJavaTypeHolder();
   
   String getSchemaName();
   void setSchemaName(String name);
   
   boolean hasDeclaration();
   void setHasDeclaration(boolean hasIt);
   
   DataType getSuperType();
   
   DataTypeField [] getDeclaredFields();
   /**
    * Inherited fields followed by this type's own; getDeclaredFields holds only the latter.
    */
   DataTypeField [] getFields();
   
   
   boolean isBuiltIn();
   
   boolean isArray();
   boolean isMime();
   boolean isCCStandardType();
   boolean isCCStandardCollectionType();
   boolean isCCStandardCorbaType();
   
   /**
    * The shown implementations derive this from isBuiltIn and the isCCStandard checks.
    */
   boolean isDefined();
   
   /**
    * Indicate if the DataType represents an enumerated type.
    * @return    true if the DataType represents an enumerated type, false otherwise
    */
   boolean isEnum();
   
   /**
    * Indicate if the DataType represents a choice type.
    * @return    true if the DataType represents a choice type, false otherwise
    */
   boolean isChoice();
   
   /**
    * Indicate if the DataType represents a simple content type.
    * @return    true if the DataType represents a simple content type, false otherwise.
    */
   boolean isSimpleContent();
   
   /**
    * Element type of an array or collection; may be null even when isArray is true.
    */
   DataType getComponentDataType();
   boolean isNillable();
   
}
