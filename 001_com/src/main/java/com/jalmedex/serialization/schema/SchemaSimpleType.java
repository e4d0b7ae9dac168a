package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.schema.constraints.DigitsConstraint;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.xml.schema.SchemaConstants;

import javax.xml.namespace.QName;

/**
 * SchemaType implementation for a simple type.
 *
 */
public class SchemaSimpleType
   extends SchemaType
{
   private static final long serialVersionUID = 7687979584842011366L;

   /**
    * If you deserialize an empty string, do you want it treated as nil?
    * If the system property "cc.emptystringnil" is true, then yes.
    */
   private static final String PROP_STRING_IS_NIL = "cc.emptystringnil";
   /**
    * Read once at class load; setting the system property later has no effect.
    */
   private static boolean emptyStringIsNil;
   
   static
   {
      try
      {
         // True only when the property is set to "true", ignoring case; any failure while reading
         // it leaves the flag false.
         emptyStringIsNil = Boolean.getBoolean(PROP_STRING_IS_NIL);
      }
      catch(Exception e)
      {
         emptyStringIsNil = false;
      }

   }
   
   private SchemaFacets facets;
   private SchemaSimpleType baseType;
   private SimpleJavaType builtInType;
   
   /**
    * Construct a new SchemaSimpleType.
    * @param registry The SchemaRegistry in which this type is defined.
    * @param name The name of the type, must not be null.
    */
   public SchemaSimpleType(SchemaRegistry registry, QName name)
   {
      super(registry, name);
      addDerivedFromType(SchemaConstants.TYPE_ANYSIMPLETYPE);
   }
   
   /**
    * Get the SchemaFacets associated with this type, creating them on first use.
    * @return The facets.
    */
   public SchemaFacets getFacets()
   {
      // Facets are created once and cached; a derived type gets facets built by its base type's
      // createFacets, so the base decides the facet class.
      if (facets == null)
      {
         if (baseType != null)
         {
            facets = baseType.createFacets();
         }
         else
         {
            facets = createFacets();
         }
      }
      return facets;
   }
   
   public SchemaFacets createFacets()
   {
      return new SchemaFacets(this);
   }
   
   public void setFacets(SchemaFacets facets)
   {
      this.facets = facets;
   }
   
   /**
    * Get the SchemaSimpleType this type is derived from.
    * @return The base SchemaSimpleType, or null if none is specified.
    */
   public SchemaSimpleType getBaseType()
   {
      return baseType;
   }

   /**
    * Set the base type of this type.
    * @param baseType The base type, may be null.
    */
   public void setBaseType(SchemaSimpleType baseType)
   {
      // A null base clears the base but keeps the built-in type and Java type already set.
      this.baseType = baseType;
      
      if (baseType != null)
      {
         // A derived type inherits its base's built-in type, which also becomes its Java type, so
         // a chain of restrictions converts values the same way as its root type.
         builtInType = baseType.builtInType;
         setJavaType(builtInType);
         // Anonymous bases are not recorded among the derived-from types.
         if (baseType.getName() != null)
         {
            addDerivedFromType(baseType.getName());
         }
      }
   }
   
   public SimpleJavaType getBuiltInType()
   {
      return builtInType;
   }

   /**
    * Serialize the simple type into the output.
    * @param output The output, must not be null.
    * @param value The value to serialize.
    * @throws SerializationException if there was an error writing the value.
    */
   public void serialize(Object value, CCSerializerOutput output) throws SerializationException
   {
      String result;
      if (value == null)
      {
         // Nothing to do
         return;
      }
      
      // The Java type must be a SimpleJavaType.
      SimpleJavaType simpleJavaType = (SimpleJavaType)getJavaType();

      SchemaFacets facets = getFacets();

      // Order matters: value facets run on the Java value before it becomes text, and text facets
      // then run on the string.
      if (facets.hasParsedFacets())
      {
         facets.applyParsedFacets(value);
      }
      
      try
      {
         result = simpleJavaType.asString(value);
      }
      catch (TypesException e)
      {
         throw new SerializationException( 
            new ResourceKey("serialization.schema.simpletype.asstring"),
            new Object[] { value.getClass().getName(), (getName()==null)?"(anon)":getName().toString(), getLocation(), e.getMessage() },
            e);
      }
      
      // Apply the facets that work on the text form before writing it.
      result = facets.applyUnparsedFacets(result);
      output.writeString(result);
   }

   /**
    * Deserialize the simple type from the input.
    * @param input The input, must not be null.
    * @return The value deserialized
    * @throws SerializationException if there was an error reading the value.
    */
   public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException
   {
      // The value argument is ignored; a new value is always parsed from the text.
      String text = input.readString();
      Object result = null;
      JavaType javaType = getJavaType();
      SchemaFacets facets = getFacets();
      
      // Apply the facets that work on the text form before parsing it.
      text = facets.applyUnparsedFacets(text);
      // With no requested class, the value is parsed as this type's Java class.
      if (cls == null)
      {
         cls = javaType.getJavaClass();
      }
      try
      {
         result = ((SimpleJavaType)javaType).fromString(text, cls);
      }
      catch (TypesException e)
      {
         // An empty string could not be parsed into a non-String type.  When empty
         // strings are to be treated as nil, primitives get zero and other types get
         // null instead of an error.
         TypesException exc = e;

         // Nil substitution applies only when the property is on, this type's Java class (not cls)
         // is not String, and the text after text facets is exactly empty; String types keep "" as
         // the value.
         if ( emptyStringIsNil && (javaType.getJavaClass() != String.class) && "".equals(text) )
         {
            if (javaType.getJavaClass().isPrimitive())
            {
               // If this is for a primitive type, parse it as 0
               try
               {
                  // If parsing "0" also fails, exc still holds the original error and that is
                  // thrown.
                  result = ((SimpleJavaType)javaType).fromString("0", cls);
                  exc = null;
               }
               catch (Exception ex)
               {
                  // Do nothing
               }

            }
            else
            {
               // A null result still goes through the parsed facets and registerValue below.
               result = null;
               exc = null;
            }
         }
         if (exc != null)
         {
            throw new SerializationException(
               new ResourceKey("serialization.schema.simpletype.convert"),
               new Object[] { text, cls.getName(), (getName()==null)?"(anon)":getName().toString(), getLocation(), e.getMessage() },
               e);
         }
      }
      
      // Apply any facets that apply to the instance value.
      facets.applyParsedFacets(result);
      
      // OK, register the new value
      ((XmlReader)input).registerValue(result);
      return result;
   }
   
   /**
    * Test if this class can handle serializing the specified class.
    * @param checkClass The class.
    * @return True if it can, otherwise false.
    */
   public boolean canHandleClass(Class checkClass)
   {
      // Check to see if the Java class can handle it
      return ((SimpleJavaType)getJavaType()).canHandleClass(checkClass);
   }

   /**
    * Create a bounds (minimum/maximum) constraint for this type.
    * @return The constraint of the base type.
    * @throws SchemaException if there is no base type.
    */
   public BoundsConstraint createBoundsConstraint()
      throws SchemaException
   {
      // The constraint comes from the nearest base in the chain; a type with no base throws unless
      // a subclass overrides this.
      if (baseType != null)
      {
         return baseType.createBoundsConstraint();
      }
      
      // TODO: This should not throw an exception!
      throw new SchemaException( 
         new ResourceKey("serialization.schema.simpletype.bounds"),
         new Object[] { getLocation() });
   }
   
   /**
    * Create a digits count constraint for this type.
    * @return The constraint of the base type.
    * @throws SchemaException if there is no base type.
    */
   public DigitsConstraint createDigitsConstraint()
      throws SchemaException
   {
      if (baseType != null)
      {
         return baseType.createDigitsConstraint();
      }
      
      throw new SchemaException( 
         new ResourceKey("serialization.schema.simpletype.digits"),
         new Object[] { getLocation() });         
   }
   
}
