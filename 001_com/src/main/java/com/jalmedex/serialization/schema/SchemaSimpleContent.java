/*
 * Maps a simple-content schema element onto a Java object that exposes its value through a
 * no-argument getContent method and a setContent method taking the getter's return type, both
 * found by reflection up the superclass chain. Serializing reads the content through the getter
 * and hands it to the base simple type to write. Deserializing creates or reuses the target
 * object, lets the base type read the value as the setter's parameter type, converts it and calls
 * the setter. A base type must be set before either direction runs, since both delegate to it.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;

/**
 * SchemaType implementation for a simple content element.
 *
 */
public class SchemaSimpleContent
   extends SchemaSimpleType
{
   private static final long serialVersionUID = 3933285426097525117L;

   private static final String GET_CONTENT_METHOD = "getContent";
   private static final String SET_CONTENT_METHOD = "setContent";
   
   public SchemaSimpleContent(SchemaRegistry registry, QName name)
   {
      super(registry, name);
   }

   /*--------------- SchemaSimpleType methods -------------*/
   
   /**
    * Serialize the simple type into the output.
    * @param output The output, must not be null.
    * @param value The value to serialize.
    * @throws SerializationException if there was an error writing the value.
    */
   public void serialize(Object value, CCSerializerOutput output) throws SerializationException
   {
      // A null value writes nothing at all, so the element's content is left empty.
      if (value == null)
      {
         // TODO: How do I specify null?
         return;
      }

      // Lookup uses the runtime class, so a getContent declared on any ancestor below Object is
      // also found.
      Method getter = getGetContentMethod(value.getClass());
      if (getter == null)
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.simplecontent.getsetmethod"),
            new Object[] { value.getClass().getName(), getLocation(), GET_CONTENT_METHOD } );
      }
      
      try
      {
         Object content = getter.invoke(value, (Object[])null);
         // Null content is skipped rather than passed on, which matches the handling of a null
         // value above.
         if (content!=null)
         {
            getBaseType().serialize(content, output);
         }
      }
      catch (InvocationTargetException exc)
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.simplecontent.ser.invocation"),
            new Object[] { value.getClass().getName(), getLocation(), GET_CONTENT_METHOD, exc.getMessage() },
            exc);

      }
      catch (IllegalAccessException exc)
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.simplecontent.ser.illegal"),
            new Object[] { value.getClass().getName(), getLocation(), GET_CONTENT_METHOD, exc.getMessage() },
            exc);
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
      // When no instance is supplied, the requested class must have an accessible no-argument
      // constructor; if no class is requested, this type's own Java class is used.
      if (value==null)
      {
         if (cls==null)
         {
            cls = getJavaClass();
         }
         
         try
         {
            value = cls.newInstance();
         }
         catch (Exception e)
         {
            // The input is cast to XmlReader so that its current position can be reported with the
            // error.
            throw new SerializationException(
               new ResourceKey("serialization.schema.simplecontent.deser.newinstance"),
               new Object[] { getLocation(), cls.getName(), e.getMessage() },
               new BasicLocation(((XmlReader)input).getLocation()) );
         }
      }
      else
      {
         // An existing instance overrides cls, so the setter is looked up on the object actually
         // being filled.
         cls = value.getClass();
      }
      
      Method setter = getSetContentMethod(cls);
      if (setter == null)
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.simplecontent.getsetmethod"),
            new Object[] { cls.getName(), getLocation(), SET_CONTENT_METHOD } );
      }
      
      // The setter's single parameter type, which is the getter's return type, tells the base type
      // which class to produce; convertValue then adapts the parsed value to that type before the
      // call.
      Object content = getBaseType().deserialize(null, setter.getParameterTypes()[0], input);
      try
      {
         setter.invoke(value, TypeUtils.convertValue(content, setter.getParameterTypes()[0]));
      }
      catch (TypeConversionException exc)
      {
         throw new SerializationException( 
            new ResourceKey("serialization.schema.simplecontent.deser.convert"),
            new Object[] { value.getClass().getName(), getLocation(), 
            value.getClass().getName(), setter.getParameterTypes()[0].getName(),
            exc.getMessage() } ,
            exc);
      }
      catch (InvocationTargetException exc)
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.simplecontent.deser.invocation"),
            new Object[] { value.getClass().getName(), getLocation(), SET_CONTENT_METHOD, exc.getMessage() },
            exc);
      }
      catch (IllegalAccessException exc)
      {
         throw new SerializationException(
            new ResourceKey("serialization.schema.simplecontent.deser.illegal"),
            new Object[] { value.getClass().getName(), getLocation(), SET_CONTENT_METHOD, exc.getMessage() },
            exc);
      }
      // The same instance that was passed in, or the newly created one, is returned so callers can
      // keep using it.
      return value;
   }
   
   /**
    * Test if this class can handle serializing the specified class.
    * @param checkClass The class.
    * @return True if it can, otherwise false.
    */
   public boolean canHandleClass(Class checkClass)
   {
      if (checkClass == null)
      {
         return false;
      }
      
      // Matches when checkClass is this type's Java class or one of its supertypes or interfaces;
      // otherwise any class with a matching getContent and setContent pair qualifies.
      if (checkClass.isAssignableFrom(getJavaClass()))
      {
         return true;
      }

      if ( (getGetContentMethod(checkClass)!= null) &&
         (getSetContentMethod(checkClass)!=null) )
      {
         return true;
      }

      return false;
   }

   /*-------------- Internal methods -----------------------*/
   
   private Method getGetContentMethod(Class cls)
   {
      return findMethod(cls, GET_CONTENT_METHOD, null);
   }

   private Method getSetContentMethod(Class cls)
   {
      // The setter is matched on the getter's return type, so a setContent whose parameter differs
      // is not found and the class counts as having no setter.
      Method getContentMethod = getGetContentMethod(cls);
      if (getContentMethod == null)
      {
         return null;
      }
      
      Class type = getContentMethod.getReturnType();
      return findMethod(cls, SET_CONTENT_METHOD, new Class[] { type });
   }

   private Method findMethod(Class cls, String methodName, Class[] methodArgs)
   {
      // Walks from cls up through its superclasses, stopping before Object, so methods declared
      // only on Object are never returned. getDeclaredMethod also sees private methods, and
      // setAccessible lets them be invoked. A null methodArgs means no parameters.
      while (cls != null && cls != Object.class )
      {
         try
         {
            Method result = cls.getDeclaredMethod(methodName, methodArgs);
            result.setAccessible(true);
            return result;
         }
         catch (NoSuchMethodException e)
         {
            // Not declared at this level, so the superclass is tried next; a null superclass ends
            // the loop and the method returns null.
            cls = cls.getSuperclass();
         }
      }
      return null;      
   }
   
}
