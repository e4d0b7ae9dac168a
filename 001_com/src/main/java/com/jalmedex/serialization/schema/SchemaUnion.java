package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.xsd.BuiltinSchemaSimpleType;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.xml.namespace.QName;

/**
 * An implementation for a union.  This is different from other SchemaSimpleType classes
 * because the value instances are not normal Java primitives.   Instead, the generated
 * bindings are a separate class.
 *
 */
public class SchemaUnion
   extends SchemaSimpleType
{
   /**
    * Pairs the setValue overload for one member class with the schema type that reads and writes
    * that member.
    */
   private static final class UnionMember
   {
      Method setMethod;
      SchemaSimpleType xmlType;
      
      public UnionMember(Method setMethod, SchemaSimpleType xmlType)
      {
         this.setMethod = setMethod;
         this.xmlType = xmlType;
      }
   }
   
   /**
    * Member types are matched to memberClasses by index, so both arrays must keep the same order.
    */
   private SchemaSimpleType[] unionMemberTypes = new SchemaSimpleType[0];
   private Class[] memberClasses;
   private Method getValueMethod;
   private HashMap unionMemberMap;
   
   public SchemaUnion(SchemaRegistry registry, QName name)
   {
      super(registry, name);
   }
   
   /**
    * types must line up index by index with the union class's _types array and be at least as
    * long; index i pairs memberClasses[i] with types[i].
    */
   public void setUnionMemberTypes(SchemaSimpleType[] types, Class unionClass)
      throws SerializationException
   {
      setUnionMemberTypes(types);
      
      unionMemberMap = new HashMap();
      
      // Find the methods/fields on the union class to deal with union members
      try {
         // Only a getValue declared on unionClass itself is found; an inherited one is not.
         getValueMethod = unionClass.getDeclaredMethod("getValue", TypeUtils.EMPTY_CLASS_ARRAY);
      }
      catch (Exception e) {
         // If we don't have the methods we need, then we can't handle this union
         throw new SerializationException(
            new ResourceKey("serialization.schema.union.getvalue.missing"),
            new Object[] { unionClass.getName() } );
      }
      // getValue must be a public instance method so it can be invoked on every union value.
      if (!Modifier.isPublic(getValueMethod.getModifiers()) || Modifier.isStatic(getValueMethod.getModifiers()) || Modifier.isAbstract(getValueMethod.getModifiers()))
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.union.getvalue.wrong"),
            new Object[] { unionClass.getName() } );         
      }
               
      // Find the "_types" static field...
      Field field;
      try {
         field = unionClass.getDeclaredField("_types");
      }
      catch (NoSuchFieldException e) {
         // If we don't have the field we need, then we can't handle this union
         throw new SerializationException(
            new ResourceKey("serialization.schema.union.types.missing"),
            new Object[] { unionClass.getName() } );
      }
      
      // _types must be static and final; it is read once with a null receiver.
      if (!Modifier.isStatic(field.getModifiers()) || !Modifier.isFinal(field.getModifiers()))
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.union.types.modifiers"),
            new Object[] { unionClass.getName() } );         
      }
      
      // We have the field, so we can read the members
      field.setAccessible(true);
      try {
         // A field value that is not a Class[] fails with ClassCastException, which is not
         // wrapped.
         memberClasses = (Class[])field.get(null);
      }
      catch (IllegalAccessException e) {
         throw new SerializationException(
            new ResourceKey("serialization.schema.union.types.access"),
            new Object[] { unionClass.getName() } );
      }

      // Now we have the member classes, iterate over them all finding the corresponding
      // set methods.
      for (int i = 0; i < memberClasses.length; i++) {
         Method method;
         try
         {
            // Each member needs a setValue whose parameter type is exactly that member class; the
            // error reports the member's 1-based position.
            method = unionClass.getDeclaredMethod("setValue", memberClasses[i]);
         }
         catch (java.lang.NoSuchMethodException exc )
         {
            throw new SerializationException(
               new ResourceKey("serialization.schema.union.setvalue.missing"),
               new Object[] { unionClass.getName(), memberClasses[i].getName(), new Integer(i+1)  } );
         }
         // Keyed by member class, so if _types lists the same class twice the later entry replaces
         // the earlier.
         unionMemberMap.put(memberClasses[i], new UnionMember(method, unionMemberTypes[i]));
      }
   }
   
   /**
    * Set the member types of this union.
    * @param memberTypes The member types, may be empty but not null.
    */
   public void setUnionMemberTypes(SchemaSimpleType[] memberTypes)
   {
      this.unionMemberTypes = memberTypes;
   }

   /**
    * Get the types this union type is union of.
    * @return The simple types defining the union.
    */
   public SchemaSimpleType[] getUnionMemberTypes()
   {
      return unionMemberTypes;
   }
   
   /*------------- SchemaSimpleType methods --------------*/
   
   /**
    * Serialize the simple type into the output.
    * @param output The output, must not be null.
    * @param value The value to serialize.
    * @throws SerializationException if there was an error writing the value.
    */
   public void serialize(Object value, CCSerializerOutput output) throws SerializationException
   {
      // Nothing to do for null values
      if (value == null)
      {
         return;
      }
      
      Class valueClass = null;
      try
      {
         Object valueToBeSerialized = getValueMethod.invoke(value, (Object[])null);
         // A union value holding no member cannot be written.
         if (valueToBeSerialized == null)
         {
            throw new SerializationException(
               new ResourceKey("serialization.schema.union.ser.null"),
               new Object[] { value.getClass().getName(), getLocation() } );
         }
         valueClass = valueToBeSerialized.getClass();
         
         // Find out the correct union member to use
         UnionMember member = (UnionMember) unionMemberMap.get(valueClass);
         if (member == null)
         {
            // It might be the case of assigning a subclass to a union member
            for (int i=0;i<memberClasses.length;i++)
            {
               // The first member class in _types order that accepts the value's class is used;
               // for example, a Number member takes an Integer value if no earlier member matches.
               if (memberClasses[i].isAssignableFrom(valueClass))
               {
                  member = (UnionMember) unionMemberMap.get(memberClasses[i]);
                  // The match is cached under the concrete class so later values of that class hit
                  // the exact lookup.
                  unionMemberMap.put(valueClass, member);
                  break;
               }
            }
         }
         
         // No member found - error
         if (member == null)
         {
            throw new SerializationException(
               new ResourceKey("serialization.schema.union.ser.nomember"),
               new Object[] { value.getClass().getName(), getLocation(), valueClass.getName() } );
         }
         
         member.xmlType.serialize(valueToBeSerialized, output);
      }
      catch (SerializationException e)
      {
         // Errors that are already specific pass through unchanged; everything else, including
         // reflection failures, is wrapped.
         throw e;
      }
      catch (Exception e)
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.union.ser.error"),
            new Object[] { value.getClass().getName(), getLocation(), e.getMessage() },
            e);
      }      
   }
   
   /**
    * Deserialize the simple type from the input.
    * @param input The input, must not be null.
    * @return The value deserialized
    * @throws SerializationException if there was an error reading the value.
    */
   public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException
   {
      Object result = null;
      XmlReader reader = (XmlReader)input;
      if (value == null)
      {
         try
         {
            result = getJavaType().getJavaClass().newInstance();
            // The new union instance is registered before any member is parsed into it.
            reader.registerValue(result);
         }
         catch (Exception e)
         {
            throw new SerializationException(
               new ResourceKey("serialization.schema.union.deser.newinstance"),
               new Object[] { getLocation(), getJavaType().getJavaClass().getName(), e.getMessage() },
               new BasicLocation(reader.getLocation()) );
         }
      }
      else
      {
         result = value;
      }

      // Try each member type in order; the first one that deserializes and can be
      // set on the union value wins.
      for (int i = 0; i < unionMemberTypes.length; i++)
      {
         try
         {
            // The union object is passed as value, but plain simple member types ignore it and
            // parse from the input.
            Object unionValue = unionMemberTypes[i].deserialize(result, null, input);
            UnionMember member = (UnionMember) unionMemberMap.get(memberClasses[i]);
            // The parsed value is converted to the exact member class because setValue takes
            // exactly that type.
            unionValue = TypeUtils.convertValue(unionValue, memberClasses[i]);
            try
            {
               // Set the actual value
               member.setMethod.invoke(result, unionValue);
               return result;
            }
            catch (Exception e)
            {
               // Do nothing, perhaps next member valid
            }
         }
         catch (Exception e)
         {
            // This member could not absorb, try next
         }
      }
      
      // When no member accepts the text, the error carries a sample of the text read from the
      // reader.
      throw new SerializationException( 
         new ResourceKey("serialization.schema.union.deser.badtype"),
         new Object[] { getLocation(), BuiltinSchemaSimpleType.getSampleText(reader.readString()) },
         new BasicLocation(reader.getLocation()) );      
   }
   
   /**
    * Test if this class can handle serializing the specified class.
    * @param checkClass The class.
    * @return True if it can, otherwise false.
    */
   public boolean canHandleClass(Class checkClass)
   {
      // Only the exact union class matches; subclasses are not accepted.
      return checkClass == getJavaClass();
   }

   /*------------- SchemaType methods --------------*/
   
   /**
    * A union type has no defined name, so return null here
    */
   public QName getXmlType()
   {
      return null;
   }
}
