/*
 * Serializes and deserializes the attributes matched by an XML Schema attribute wildcard,
 * exchanging them as AnyAttribute values that carry a name, a value and an optional type.
 * Instances start with zero to unbounded occurrences. On output, one AnyAttribute or an array of
 * them is written attribute by attribute. Each is written either as a plain string or through a
 * registered serializer chosen by declared type, schema attribute type or Java class. On input,
 * each attribute the reader yields is decoded through its schema-declared type when a deserializer
 * exists, falling back to the raw text, and the result is shaped to fit the bound Java field's
 * class.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.XsdAttribute;
import com.jalmedex.xml.schema.types.AnyAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Class embodying behaviour specific to the wildcard
 * <code>&lt;anyAttribute&gt;</code>. The <code>any</code> wildcard
 * serialisation is handled by <code>SchemaAny</code>.
 */
public class SchemaAnyAttribute 
        extends SchemaWildcard {
    /**
     * maxOccurs -1 means unbounded, matching the check in deserialize.
     */
    public SchemaAnyAttribute(SchemaRegistry registry) {
        super(registry, 0, -1);
    }

    /**
     * The clone also carries over the bound Java field; if setting it fails with TypesException,
     * the clone is still returned.
     */
    public Object clone() {
        try {
            SchemaWildcard wc = new SchemaAnyAttribute(getSchemaRegistry());
            wc.mergeWildcard(this);
            try {
                wc.setJavaField(getJavaField());
            } catch (TypesException se) { /* the clone is returned without the Java field */
            }
            return wc;
        } catch (SchemaException e) {
            throw new InternalError("clone SchemaWildcard");
        }
    }

    public void serialize(Object object, CCSerializerOutput output) 
        throws SerializationException 
    {
        // A null value writes no attributes.
        if (object == null) {
            return;
        }

        if (object instanceof AnyAttribute) {
            serializeAnyAttributeValue((AnyAttribute)object, (XmlWriter)output);
        } else if (object instanceof AnyAttribute[]) {
            AnyAttribute[] values = (AnyAttribute[])object;
            serializeAnyAttributeValues(values, (XmlWriter)output);
        } else {
            throw new SerializationException(new ResourceKey("serialization.schema.anyattribute.ser.badtype"),
                                             new Object[] {object.getClass().getName()},
                                             new BasicLocation(getLocation()));
        }
    }

    public Object deserialize(Object rootObject, Class javaClass,
                              CCDeserializerInput input) throws SerializationException 
    {
        XmlReader reader = (XmlReader)input;

        // The bound field's class, not the javaClass argument, decides whether a single value or
        // an array is returned.
        Class fieldClass = getJavaField().getFieldClass();

        List values = new ArrayList();
        
        QName name;
        // Each enterAttribute call positions the reader on the next attribute and returns its
        // name, or null when none remain; every read is followed by leaveAttribute before the next
        // call.
        for (name = reader.enterAttribute(null);
             name != null; name = reader.enterAttribute(null)) 

        {
            Object value = deserializeAnyAttributeValue(reader, name);
            values.add(value);
            reader.leaveAttribute();
        }
        
        Object valueObject = null;
        int actualOccurs = values.size();
        int maxOccurs = getMaxOccurs();

        // Example: with the constructor's bounds 0 and -1, any count passes; with a maxOccurs of
        // 2, three attributes would fail.
        if (actualOccurs < getMinOccurs() || 
            (maxOccurs >= 0 && actualOccurs > maxOccurs))
        {
            throw new SerializationException(new ResourceKey("serialization.schema.wildcard.deser.occurs"), 
                                             new Object[] {getLocation(), new Integer(actualOccurs), 
                                                           new Integer(getMinOccurs()), 
                                                           (maxOccurs == -1) ? "unbounded" : String.valueOf(maxOccurs)},
                                             new BasicLocation(reader.getLocation()));
        }
        
        // With no attributes the result is null; for a single AnyAttribute field only the first
        // collected attribute is returned, and the others are dropped.
        if (actualOccurs > 0) {
            if (fieldClass == anyAttributeClass) {
                valueObject = values.get(0);
            } else {
                valueObject = values.toArray(new AnyAttribute[actualOccurs]);
            }
        }
        return valueObject;
    }

    public boolean canHandleClass(Class javaClass) {
        // Only the exact classes match, so subclasses of AnyAttribute are not accepted.
        return (javaClass == anyAttributeClass
                || javaClass == anyAttributeArrayClass);
    }
    
    private void serializeAnyAttributeValue
        (AnyAttribute anyAttributeValue, XmlWriter output) 
        throws SerializationException
    {
        QName name = anyAttributeValue.getName();
        // An attribute without a name is skipped silently rather than rejected.
        if (name == null) {
            return;
        }

        String stringValue = null;
        QName valueType = anyAttributeValue.getType();
        Object objValue = anyAttributeValue.getValue();

        // the value may be a string, or it may be another class. If an object
        // value is set without a declared type, the type is looked up in the
        // schema so that a matching serializer can be found.

        if (objValue == null || objValue instanceof String) {
            // Strings and null values go out as text without a serializer; for other objects with
            // no given type, the schema is asked for the attribute's type.
            stringValue = StringUtils.normalizeToEmpty((String)objValue, false);
        } else if (valueType == null) {
            try {
                // Any failure in this lookup, including no schema for the namespace, is swallowed
                // and leaves the type unset; an anonymous type is named like {ns}lang_AnonType.
                Schema schema = getSchemaRegistry().getSchemaManager()
                    .getSchema(name.getNamespaceURI());
                XsdAttribute anAttr = schema.getAttribute(name);
                if (anAttr != null) {
                    valueType = anAttr.getType().getName();
                    if (valueType == null) {
                        valueType = new QName(name.getNamespaceURI(),
                                              name.getLocalPart() + "_AnonType");
                    }
                }
            } catch (Exception e) {
                // no schema information; leave the type unset
            }
        }

        CCSerializer ser = null;
        // Serializer lookup tries class and type first, then type alone, then class alone.
        if (stringValue == null) {
            if (valueType != null) {
                ser = output.getSerializer(objValue.getClass(), valueType);
                if (ser == null) {
                    ser = output.getSerializer(null, valueType);
                }
            }
            if (ser == null) {
                ser = output.getSerializer(objValue.getClass(), null);
            }
        }
        
        // Only a non-string value with no serializer at all is an error.
        if (stringValue == null && ser == null) {
            throw new SerializationException(new ResourceKey("serialization.schema.anyattribute.noser"), 
                                             new Object[] {
                                                 anyAttributeValue.getType(),
                                                 getLocation(),
                                                 anyAttributeValue.getName()
                                             });
        }
        
        // Start, content and end are written in this order so that the value lands inside the
        // named attribute.
        output.startAttribute(anyAttributeValue.getName());
        if (stringValue != null) {
            output.writeString(stringValue);
        } else {
            output.writeObject(anyAttributeValue.getValue(), ser);
        }
        output.endAttribute();
    }

    private void serializeAnyAttributeValues(AnyAttribute[] anyAttributeValues, 
                                             XmlWriter output) 
        throws SerializationException
    {
        for (int i = 0; i < anyAttributeValues.length; i++) {
            serializeAnyAttributeValue(anyAttributeValues[i], output);
        }
    }
    
    private AnyAttribute deserializeAnyAttributeValue
        (XmlReader input, QName attrName) throws SerializationException
    {
        QName valueType = null;
        
        // this code is very similar to what we do when serializing
        try {
            // This is the same schema lookup used when serializing; the resulting type is stored
            // in the returned AnyAttribute even when the value falls back to text.
            Schema schema = getSchemaRegistry().getSchemaManager().getSchema(attrName.getNamespaceURI());
            XsdAttribute anAttr = schema.getAttribute(attrName);
            if (anAttr != null) {
                valueType = anAttr.getType().getName();
                if (valueType == null) {
                    valueType = new QName(attrName.getNamespaceURI(),
                                          attrName.getLocalPart() + "_AnonType");
                }
            }
        } catch (Exception e) {
            // no schema information; leave the type unset
        }

        Object value = null;
        CCDeserializer deser = null;
        if (valueType != null) {
            deser = input.getDeserializer(null, valueType);

            if (deser != null) {
                // The deserializer reads from the reader while it is positioned on this attribute.
                value = deser.deserialize(null, null, input);
            }
        }

        // A deserializer that returns null also triggers the text fallback.
        if (value == null) {
            // fall back to the raw attribute text
            value = input.readString();
        }
        
        return new AnyAttribute(attrName, value, valueType);
    }

    /**
     * Exact class tokens compared in canHandleClass and deserialize.
     */
    static Class anyAttributeClass = AnyAttribute.class;
    static Class anyAttributeArrayClass = AnyAttribute[].class;
}
