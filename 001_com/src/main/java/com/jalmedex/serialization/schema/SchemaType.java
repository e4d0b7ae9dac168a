package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.Set;

import javax.xml.namespace.QName;

/**
 * <code>SchemaType</code> is the abstract base class for schema types.
 * <p>
 * Subclasses of <code>SchemaType</code> take care of converting
 * content between XML and Java values.
 */
public abstract class SchemaType
   extends SchemaComponent
{
   private QName name;
   private JavaType javaType;
   /**
    * Names of the types this type derives from; anyType is added at construction, so it is always
    * present.
    */
   private Set baseTypes = CollectionsFactory.createSet(5);
   
   /**
    * Construct a new SchemaType.
    * @param registry The SchemaRegistry in which this type is defined.
    * @param name The name of the type, may be null for anonymous types.
    */
   public SchemaType(SchemaRegistry registry, QName name)
   {
      super(registry);
      this.name = name;
      baseTypes.add(SchemaConstants.TYPE_ANYTYPE);
   }
   
   /**
    * Get the name of the type.
    * @return The name, null for anonymous types.
    */
   public QName getName()
   {
      return name;
   }
   
   /**
    * Get the JavaType associated with this SchemaType.
    * @return The JavaType, may be null if not defined.
    */
   public JavaType getJavaType()
   {
      return javaType;
   }

   /**
    * Get the class associated with this SchemaType's TypeMapping.
    */
   public Class getJavaClass()
   {
      // With no JavaType set, falls back to the class from SchemaComponent.
      return (javaType != null) ? javaType.getJavaClass() : super.getJavaClass();
   }
   
   /**
    * Set the JavaType associated with this SchemaType.
    * @param javaType The JavaType to set.
    */
   public void setJavaType(JavaType javaType)
   {
      this.javaType = javaType;
   }
   
   /**
    * Test if this SchemaType can handle serializing the specified class.
    * @param checkClass The class.
    * @return True if it can, otherwise false.
    */
   public boolean canHandleClass(Class checkClass)
   {
      if (checkClass == null)
      {
         return false;
      }
      
      // A JavaType must have been set before this is called.
      Class cls = javaType.getJavaClass();
      return (cls!=null) && checkClass.isAssignableFrom(cls);
   }

   public QName getXmlType()
   {
      // The same as the name, so null for anonymous types unless a subclass overrides it.
      return name;
   }
   
   public void addDerivedFromType(QName name)
   {
      if (name == null)
      {
         return;
      }
      baseTypes.add(name);
   }
   
   public void addDerivedFromTypes(Set set)
   {
      if (set == null)
      {
         return;
      }
      baseTypes.addAll(set);
   }
   
   public Set getDerivedFromTypes()
   {
      // This is the live set, not a copy; changes made through it affect isDerivedFrom.
      return baseTypes;
   }
   
   public boolean isDerivedFrom(QName typeName)
   {
      // True for anyType on every type, plus each name added through the methods above.
      return baseTypes.contains(typeName);
   }
}
