/*
 * Maps an XML schema anyAttribute wildcard, which allows zero to unbounded occurrences, to
 * AnyAttribute values. Serialization writes each AnyAttribute as one attribute. A null or String
 * value is written as text; any other value uses a serializer chosen from its own type, the
 * attribute type declared in its namespace's schema, or its Java class. Deserialization takes each
 * attribute the reader yields from enterAttribute(null) and builds an AnyAttribute from the schema
 * type or from plain text. It then checks the count and returns the first item or an array,
 * depending on the bound field class.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.XsdAttribute;
import com.jalmedex.xml.schema.types.AnyAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class SchemaAnyAttribute extends SchemaWildcard {

    public SchemaAnyAttribute(SchemaRegistry schemaRegistry, String namespace) {
        // Attribute wildcards allow zero occurrences and use -1 for maxOccurs. The occurrence
        // check and its error message treat that value as unbounded.
        super(schemaRegistry, namespace, 0, -1);
    }

    public Object clone() {
        try {
            // Besides the wildcard state copied by mergeWildcard, the clone keeps the same Java
            // field binding. A TypesException from setJavaField is ignored, which leaves the clone
            // without a field.
            SchemaWildcard copy = new SchemaAnyAttribute(getSchemaRegistry(),
                    targetNamespace);
            copy.mergeWildcard(this);
            try {
                copy.setJavaField(javaField);
            } catch (TypesException e) {
                // we really don't expect this
            }
            return copy;
        } catch (SchemaException exception) {
            // not expected when merging from a wildcard of the same kind
            throw new InternalError("clone SchemaWildcard");
        }
    }

    /**
     * @throws SerializationException 
     * @see com.jalmedex.serialization.schema.SchemaWildcard#serialize(java.lang.Object,
     *      CCSerializerOutput)
     */
    public void serialize(Object value, CCSerializerOutput output)
    throws SerializationException {
        // A null field value means no attributes are written at all.
        if (value == null)
            return;
        
        // Unlike deserialize, this path makes no occurrence check. Array entries are written one
        // by one in order.
        if (value instanceof AnyAttribute)
            serializeAnyAttributeValue((AnyAttribute) value, (XmlWriter) output);
        else if (value instanceof AnyAttribute[]) {
            AnyAttribute[] arrayValue = (AnyAttribute[]) value;
            serializeAnyAttributeValues(arrayValue, (XmlWriter) output);
        } else
            throw new SerializationException(resources.msg(
                    "serialization.schema.anyattribute.ser.badtype", value.getClass()
                            .getName()));
    }

    /**
     * @see com.jalmedex.serialization.schema.SchemaWildcard#deserialize(java.lang.Object,
     *      java.lang.Class, CCDeserializerInput)
     */
    public Object deserialize(Object old, Class required, CCDeserializerInput input)
    throws SerializationException {

        XmlReader reader = (XmlReader) input;
        // The bound field class decides the return shape. Exactly AnyAttribute returns only the
        // first item, and any other class gets an AnyAttribute array.
        Class supported = getJavaField().getFieldClass();
        Object value = null;
        
        List list = new ArrayList();
        // enterAttribute(null) yields the next attribute whatever its name. Each one becomes an
        // AnyAttribute and is closed with leaveAttribute before the next is requested, until null
        // ends the loop.
        QName attrName = reader.enterAttribute(null);
        while (attrName != null) {
            AnyAttribute item = deserializeAnyAttributeValue(reader, attrName);
            list.add(item);
            reader.leaveAttribute();
            attrName = reader.enterAttribute(null);
        }
        
        int occur = list.size();
        // A maxOccurs below zero, such as the constructor's -1, means unbounded. In that case only
        // the lower bound applies and the message shows "unbounded".
        if (occur < minOccurs || (maxOccurs >= 0 && occur > maxOccurs))
            throw new SerializationException(
                    resources.msg("serialization.schema.wildcard.deser.occurs",
                            new Integer(occur), 
                            new Integer(minOccurs), 
                            maxOccurs == -1 ? "unbounded" : String.valueOf(maxOccurs)));
         
        // With no attributes the result stays null rather than an empty array.
        if (occur > 0) {
            if (supported == (anyAttributeClass == null ? 
                    (anyAttributeClass = loadClass("com.jalmedex.xml.schema.types.AnyAttribute")) : anyAttributeClass)) {
                // When the field holds a single AnyAttribute, any attributes after the first are
                // dropped.
                value = list.get(0);
            } else {
                value = list.toArray(new AnyAttribute[occur]);                   
            }
        }
        
        return value;
    }


    
    /**
     * Accepts exactly AnyAttribute or AnyAttribute[], whatever maxOccurs is.
     */
    public boolean canHandleClass(Class javaClass) {
        return javaClass == 
            (anyAttributeClass == null ? 
                    (anyAttributeClass = loadClass("com.jalmedex.xml.schema.types.AnyAttribute")) : anyAttributeClass) ||
            javaClass == 
            (anyAttributeArrayClass == null ? 
                    (anyAttributeArrayClass = loadClass("[Lcom.jalmedex.xml.schema.types.AnyAttribute;")) : anyAttributeArrayClass);
    }

    private void serializeAnyAttributeValue(AnyAttribute anyAttributeValue,
            XmlWriter output) throws SerializationException {
        
        QName name = anyAttributeValue.getName();
        
        // An unnamed AnyAttribute is skipped without raising an error.
        if (name == null) {
            return;
        }
        
        String override = null;      
        
        QName xsiType = anyAttributeValue.getType();
        Object value = anyAttributeValue.getValue();
           
        // Null and String values skip the serializer lookup and are written as text from
        // StringUtils.normalizeToEmpty. Other values go to the schema only when the AnyAttribute
        // carries no type of its own.
        if (value == null || value instanceof String) {
            override = StringUtils.normalizeToEmpty((String) value, false);
        } else if (xsiType == null) {
            try {
                // we can try to deduce more detailed type information
                Schema schema = getSchemaRegistry().getSchemaManager().getSchema(name.getNamespaceURI());
                // The declaration is looked up by the attribute's full name. Any exception in the
                // lookup, for example from a namespace with no registered schema, leaves xsiType
                // unchanged.
                XsdAttribute attr = schema.getAttribute(name);
                if(attr != null) {  // if yes, then get the non-null type information,
                                    // construct if anonymous
                    xsiType = attr.getType().getName();
                    if (xsiType == null) {
                        // An anonymous attribute type gets a synthetic name. For example,
                        // {urn:x}lang becomes {urn:x}lang_AnonType.
                        xsiType = new QName(name.getNamespaceURI(), name.getLocalPart() + "_AnonType");
                    }
                }                
            } catch (Exception e) {} // lookup failures are ignored; the type stays as given
        }

        CCSerializer serializer = null;
        // Lookup order is class plus type, then type alone, then class alone. A type with no
        // registered serializer therefore still falls back to the Java class.
        if (override == null) {
            // if there was no raw value, we attempt to look up a serializer,
            // first by using more detailed type information, and
            // next using pure java type info
            if (xsiType != null) {
                serializer = output.getSerializer(value.getClass(), xsiType);
                if (serializer == null) { serializer = output.getSerializer(null, xsiType); }
            }
            if (serializer == null) {
                serializer = output.getSerializer(value.getClass(), null);
            }
        }
        
        if (override == null && serializer == null)
            throw new SerializationException(
                    "could not serialize anyAttribute value with element name: "
                    + anyAttributeValue.getName() + "and anyAttribute value type : "
                    + anyAttributeValue.getClass().getName());
        // at this point, either we have serializer & value or override & string
        
        output.startAttribute(anyAttributeValue.getName());
        if (override != null) {
            // the value was null or a String, written as normalized text
            output.writeString(override);
        } else {            
            // The serializer writes the attribute's text between startAttribute and endAttribute.
            output.writeObject(anyAttributeValue.getValue(), serializer);
        }
        output.endAttribute();
    }
    
    private void serializeAnyAttributeValues(AnyAttribute[] anyAttributeValues,
            XmlWriter output) throws SerializationException {

        for (int i = 0; i < anyAttributeValues.length; i++) {
            serializeAnyAttributeValue(anyAttributeValues[i], output);
        }            
    }

    private AnyAttribute deserializeAnyAttributeValue(XmlReader input, QName attrName)
            throws SerializationException {
        // try to get xsi:type from schema info

        QName xsiType = null;
        // The type comes only from the schema declaration for this attribute. A failed lookup of
        // any kind leaves it null.
        try {
            Schema schema = getSchemaRegistry().getSchemaManager().getSchema(attrName.getNamespaceURI());
            XsdAttribute attr = schema.getAttribute(attrName);
            // if the Attribute returned by the schema is not null,
            if(attr != null) {  // if yes, then get the non-null type information,
                // construct if anonymous
                xsiType = attr.getType().getName();
                if (xsiType == null) {
                    xsiType = new QName(attrName.getNamespaceURI(), attrName.getLocalPart() + "_AnonType");
                }
            }               
        } catch (Exception e) {
        }

        Object value = null;
        CCDeserializer deserializer = null;
        if (xsiType != null) {
            deserializer = input.getDeserializer(null, xsiType);
            if (deserializer != null) {
                value = deserializer.deserialize(null, null, input);
            }
        }
        // When no type is known, no deserializer is found, or the deserializer returns null, the
        // attribute is read as a plain string. Every attribute therefore yields an item.
        if (value == null) { // nothing was deserialized, read as string.
            value = input.readString();
        }

        // The AnyAttribute keeps the schema-derived type. A later serialize of the same value can
        // then use that type directly instead of repeating the schema lookup.
        AnyAttribute newAnyAttribute = new AnyAttribute(attrName, value, xsiType);
        return newAnyAttribute;
    }
 
    
    // Lazily loaded class references, resolved by name.
    static Class anyAttributeClass;
    static Class anyAttributeArrayClass;
 
    /**
     * Resolves the cached Class fields above. A missing class becomes the unchecked
     * NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
