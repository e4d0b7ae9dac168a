package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;

import javax.xml.namespace.QName;

/** 
 * A particle corresponding to an Attribute declaration.
 * 
 */
public class SchemaAttribute extends NamedSchemaParticle {

    public SchemaAttribute(SchemaRegistry schemaRegistry, QName name)
            throws SchemaException {
        // Attributes occur zero or one time. maxOccurs 0, tested in deserialize, marks the
        // attribute as prohibited.
        super(schemaRegistry, name, 0, 1);
    }

    /** Set whether this is a form qualified particle */
    public void setFormQualified(boolean fq) {
        super.setFormQualified(fq);
        // Attributes in the XML namespace keep their qualified name whatever the form setting.
        if ("http://www.w3.org/XML/1998/namespace".equals(name.getNamespaceURI()))
            instanceName = name;
    }

    /** 
     * Get the builtin type of this particle.
     * @return the simple builtin type.
     */
    public SimpleJavaType getBuiltInType() { return builtInType; }

    /** 
     * Set the built in type of this particle
     * @param builtInType the simple builtin type
     */
    public void setBuiltInType(SimpleJavaType builtInType) {
        this.builtInType = builtInType;
    }

    /** 
     * Set this particles java field
     * @param field the JavaField to use
     * @throws TypesException if the java field can not be used with this particle.
     */     
    public void setJavaField(JavaField field) throws TypesException {
        // Only a field whose type is a SimpleJavaType updates the built-in type; any other field
        // leaves the previous value.
        if (field != null && field.getJavaType() instanceof SimpleJavaType)
            builtInType = (SimpleJavaType) field.getJavaType();
        super.setJavaField(field);
    }
    
    /** {@inheritDoc} */
    public boolean isNillable() {
        // Attributes cannot carry xsi:nil.
        return false;
    }

    /**
     * Serialize the given value to the attribute given by the output.
     * 
     * @param value
     *            the value to be written
     * @param output
     *            the output to write the value to.
     * @throws SerializationException
     */
    public void serialize(Object value, CCSerializerOutput output)
            throws SerializationException {
        // A null value falls back to the default, then to the fixed value. A required attribute
        // with neither fails, and an optional one writes nothing.
        if (value == null) {
            if (defaultValue != null) {
                value = defaultValue;
            } else if (fixedValue != null) {
                value = fixedValue;
            } else {
                if (!isOptional())
                    throw new SerializationException(resources.msg(
                            "serialization.schema.attrib.ser.missing", name,
                            javaField.getDeclaringClass().getName()));
                else
                    return; // nothing to serialize
            }
        }

        XmlWriter writer = (XmlWriter)output;
        writer.startAttribute(instanceName);

        CCSerializer serializer = getSerializer(writer, value.getClass());
        serializer.serialize(value, output);
        
        // endAttribute returns the text the serializer wrote. That text is checked against the
        // fixed value before it is added. For example, fixed "1" with written "01" fails.
        String endVal = writer.endAttribute();
        if (fixedValue != null)
        	if (!fixedValue.equals(endVal))
            	throw new SerializationException(
                    resources.msg(
                        "serialization.schema.attrib.ser.fixed", 
                        new Object[] {
                            name, fixedValue, endVal,
                            javaField.getDeclaringClass().getName() }));

        if (endVal != null)
            writer.addAttribute(instanceName, endVal);
    }

    /**
     * Deserialize the attribute from the given input.
     * If the attribute was present, the input's attribute is closed (e.g.
     * {@link com.jalmedex.serialization.xml.XmlReader#leaveAttribute} has
     * been called) when this method returns.
     */
    public Object deserialize(Object old, Class required, 
                              CCDeserializerInput input)
            throws SerializationException {

        XmlReader reader = (XmlReader)input;
        Object value = null;

        // When the attribute is absent, the fixed value wins over the default because it is
        // assigned last. The error message for a missing attribute reads old's class, so old must
        // not be null.
        if (reader.enterAttribute(instanceName) == null) {
            if (!isOptional())
                throw new SerializationException(resources.msg(
                        "serialization.schema.attrib.deser.missing",
                        instanceName, old.getClass().getName()));

            if (defaultValue != null)
                value = defaultValue;

            if (fixedValue != null)
                value = fixedValue;
        } else {
            // A prohibited attribute that is present in the input is an error.
            if (maxOccurs == 0)
                throw new SerializationException(resources.msg(
                        "serialization.schema.attrib.deser.prohib",
                        instanceName, old.getClass().getName()));

            Class cls = getJavaClass();

            CCDeserializer deserializer = getDeserializer(reader,
                    null, cls);

            value = deserializer.deserialize(old, cls, input);
     
            // process the attribute to the end
            reader.leaveAttribute();
        }

        return value;
    }

    // this is either null or a simple type of some sort
    SimpleJavaType builtInType = null;

}
