package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializable;
import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.reflection.ReflectionFieldExtractor;
import com.jalmedex.serialization.xml.XmlWriter;

import javax.xml.namespace.QName;

/**
 * Generated Fault serializer.
 *
 */
class GeneratedSimpleFaultSerializer extends DefaultSerializable
{
   /**
    * One reflection-based extractor shared by all instances; findField builds a new type view
    * through it on every call.
    */
   private static final JavaFieldExtractor FIELD_EXTRACTOR = new ReflectionFieldExtractor();

   public GeneratedSimpleFaultSerializer(Class jclass, QName xmlType)
   {
       super();
       init(jclass, xmlType , null);
   }


    /**
     * Serialize the fault. The fault is stored as a field within the
     * fault detail wrapper object.
     *
     * @param object the fault detail wrapper object
     * @param output to serialize to
     * @exception SerializationException thrown when a serialization
     *            problem is encountered
     */
    public void serialize(Object object, CCSerializerOutput output)
        throws SerializationException
    {
         try {

             // The field is found again on each call, so every serialization pays for the
             // reflection lookup.
             JavaField field = findField(object.getClass());

             // From here on `object` is the field value, not the wrapper, so the catch below
             // reports the class of whichever object was current when the failure happened.
             object = field.get(object);

             // A null field value is written as an explicit nil element instead of being left out;
             // this cast requires the output to be an XmlWriter.
             if (object == null) {
                 ((XmlWriter)output).writeNil(null);
             }
             else {
                 // The serializer is chosen by the value's runtime class together with this
                 // serializer's XML type.
                 output.writeObject(object, output.getSerializer(object.getClass(), getXmlType()));
             }

         } catch (TypesException e) {
             String type = object.getClass().getName();
             throw new SerializationException(CapeConnectException.BUNDLE,
                 new ResourceKey("capeconnect.soap.impl.faultcoder.faultfield"),
                    new Object[] {type, e.getMessage()}, (Throwable) null);
         }
    }


    /**
     * Deserialize the fault. The fault is read and stored in the fault detail
     * wrapper object.
     *
     * @param object the fault detail wrapper object
     * @param jclass the requested class
     * @param input to deserialize from
     * @return the completed (deserialized) object
     * @exception SerializationException thrown when a serialization
     *            problem is encountered
     */
    public Object deserialize(Object object, Class jclass, CCDeserializerInput input)
        throws SerializationException
    {
        Class fclass = getJavaClass();

        // A supplied object must already be a Throwable; anything else fails this cast outside the
        // try blocks.
        Throwable fault = (Throwable) object;

        if (fault == null) {
            try {
                // With no instance given, the fault class needs an accessible no-argument
                // constructor; any failure becomes a SerializationException.
                fault = (Throwable) fclass.newInstance();
            }
            catch (Exception e) {
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.soap.impl.faultcoder.newinstance"),
                        new Object[] {fclass.getName(), e.getMessage()}, (Throwable) null);
            }
        }

         // The field is looked up on the class stored at init, not on jclass, which is never read.
         JavaField field = findField(fclass);

         try {

             CCDeserializer proxy = input.getDeserializer(null, getXmlType());

             field.set(fault, input.readObject(null, null, proxy));
         }
         catch (TypesException e) {
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.soap.impl.faultcoder.setfield"),
                        new Object[] {fclass.getName(), e.getMessage()}, (Throwable) null);
         }

        return fault;
    }


     /**
      * Find the first field declared directly on the fclass, whose value is
      * indirected through this serializer.
      */
     private JavaField findField(Class fclass) throws SerializationException {

     JavaField field = null;

     try {
         JavaTypeFactory jtf = JavaTypeFactory.newInstance();
         ComplexJavaType    cjt = (ComplexJavaType)jtf.getJavaType(fclass, FIELD_EXTRACTOR);

         JavaField[] fields = cjt.getFields();
         int i;

         for (i = 0; i < fields.length; i++) {
             Class declareClass = fields[i].getDeclaringClass();
             // Only fields declared directly on fclass qualify, and the first one in getFields
             // order wins. The extractor leaves static fields out.
             if (declareClass == fclass) {
                 field = fields[i];
                 break;
             }
         }

         // A class with no qualifying field is reported as an error rather than returning null, so
         // callers always receive a usable field.
         if (field == null) {
             throw new SerializationException(CapeConnectException.BUNDLE,
                         new ResourceKey("capeconnect.soap.impl.faultcoder.findfield"),
                             new Object[] {fclass.getName()}, (Throwable) null);

         }
         return field;
     }
     catch (TypesException e) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                new ResourceKey("capeconnect.soap.impl.faultcoder.findconvert"),
                new Object[] {fclass.getName(), e.getMessage()}, (Throwable) null);
     }

     }

   }
