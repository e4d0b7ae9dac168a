package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.xsd.BuiltinSchemaSimpleType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.xml.namespace.QName;

/**
 * A <code> SchemaAttribute </code> represents a <xsd:attribute> in schema.
 * Example:
 <p>
 <xsd:attribute name="number" type="xsd:integer" />
 </p>
 */
public class SchemaAttribute extends NamedSchemaParticle {

    private SimpleJavaType builtInType;

    public SchemaAttribute(SchemaRegistry registry, QName attrName) {
        // Minimum 0 and maximum 1 occurrence. deserialize treats a maxOccurs of 0 as a prohibited
        // attribute.
        super(registry, attrName, 0, 1);
    }

    /**
     * Attributes in the XML namespace always keep their qualified name.
     */
    public void setFormQualified(boolean qualified) {
        // The super call runs first because it may set an unqualified instance name, which the
        // check below then overrides.
        super.setFormQualified(qualified);

        QName attrName = getName();
        // An attribute in the XML namespace keeps its full qualified name as its instance name,
        // whatever the form setting.
        if ("http://www.w3.org/XML/1998/namespace".equals(attrName.getNamespaceURI())) {
            setInstanceName(attrName);
        }
    }

    public SimpleJavaType getBuiltInType() {
        return builtInType;
    }

    public void setBuiltInType(SimpleJavaType builtInType) {
        this.builtInType = builtInType;
    }

    public void setJavaField(JavaField javaField) throws TypesException {
        // builtInType changes only when the field's type is a SimpleJavaType. Otherwise the
        // earlier value is kept.
        if (javaField != null && javaField.getJavaType() instanceof SimpleJavaType) {
            builtInType = (SimpleJavaType) javaField.getJavaType();
        }
        super.setJavaField(javaField);
    }

    /*
     * @see SchemaParticle#isNillable()
     */
    public boolean isNillable() {
        // Attributes cannot be nil, so this is always false.
        return false;
    }

    /** Serializes a chunk of the object as an XML attribute.  The internal
     * state of the output writer should be in "inStartTag" mode already,
     * so all we can do is to add an attribute.  If the attribute is optional
     * and we are given a null value, just return, otherwise serialize the
     * value.
     *
     * @param value
     * @param writer
     */
    public void serialize(Object value, CCSerializerOutput writer)
        throws SerializationException {
        //Write default value on null, check fixed value !!
        if (value == null) {
            // The default value is checked before the fixed value. If both are absent, an optional
            // attribute writes nothing and a required one throws.
            String defaultValue = getDefaultValue();
            if (defaultValue != null) {
                value = defaultValue;
            }
            else {
                defaultValue = getFixedValue();
                if (defaultValue == null) {
                    if (isOptional()) {
                        return;
                    } else {
                        throw new SerializationException(
                            new ResourceKey("serialization.schema.attrib.ser.missing"),
                            new Object[] { getInstanceName() },
                            new BasicLocation(getLocation()));
                    }
                }
                else
                {
                    value = defaultValue;
                }
            }
        }

        // The writer must be an XmlWriter that is still inside a start tag.
        XmlWriter writeAttr = (XmlWriter)writer;
        writeAttr.startAttribute(getInstanceName());
        // The serializer is picked by the runtime class, so a default or fixed value is written
        // through the String serializer.
        CCSerializer ser = getSerializer(writeAttr, value.getClass());
        ser.serialize( value, writer );
        // endAttribute returns the text that was written. The fixed value is compared against that
        // text, so a mismatch throws after the attribute has already been written.
        String attrText = writeAttr.endAttribute();

        String fixedValue = getFixedValue();
        if ((fixedValue != null) && !fixedValue.equals(attrText)) {
           // If the fixed value and the text are not equal, we have a problem... 
           throw new SerializationException(
               new ResourceKey("serialization.schema.attrib.ser.fixed"),
               new Object[] {
                   getName(),
                   fixedValue, 
                   attrText, 
                   getJavaField().getDeclaringClass().getName() },
               new BasicLocation(getLocation()));
        }
    }

    /** Deserializes a chunk of the object from an XML attribute into
     * an intermediate Java object.  If the attribute is not optional,
     * and not available in the deserializer input, we have a problem.
     *
     * @param previous
     * @param targetClass
     * @param reader
     */
    public Object deserialize(Object previous, Class targetClass, CCDeserializerInput reader)
        throws SerializationException {
        XmlReader readReader = (XmlReader)reader;

        Object returnValue = null;
        QName instanceName = getInstanceName();
        Class componentType = getJavaClass();
        // A null result means the attribute is absent from the current start tag.
        if (readReader.enterAttribute(instanceName) == null) {
            if (!isOptional()) {
                throw new SerializationException(
                    new ResourceKey("serialization.schema.attrib.deser.missing"),
                    new Object[] { instanceName, getLocation() },
                    new BasicLocation(readReader.getLocation()));
            } else { 
                // A fixed value takes precedence over a default value
                String defaultValue = null;
                // The fixed value is assigned after the default, so it wins when both are set.
                String stringValue = getDefaultValue();
                if (stringValue != null)
                {
                    defaultValue = stringValue;
                } 
                stringValue = getFixedValue();
                if (stringValue != null)
                {
                    defaultValue = stringValue;
                }
                // With no default and no fixed value, null is returned, and the caller then leaves
                // the field untouched.
                if(defaultValue != null) {
                    try {
                        // The default or fixed text is converted to the bound field class, for
                        // example "5" becoming 5 for an int field.
                        returnValue = TypeUtils.convertValue(defaultValue, componentType);
                    }
                    catch (TypeConversionException e) {
                        throw new SerializationException(
                             new ResourceKey("serialization.schema.attrib.deser.invalidvalue"),
                             new Object[] { BuiltinSchemaSimpleType.getSampleText(defaultValue), instanceName, getLocation(),  getSchemaTypeName()},
                             e, new BasicLocation(readReader.getLocation()));
                    }
                }
            }
        }
        else if (getMaxOccurs()==0)
        {
            // The attribute is present although maxOccurs is 0, meaning it is prohibited.
            throw new SerializationException(
                new ResourceKey("serialization.schema.attrib.deser.prohib"),
                new Object[] { instanceName, getLocation() },
                new BasicLocation(readReader.getLocation()));
        }

        else 
        {
            CCDeserializer deser = getDeserializer(readReader,  null, componentType);
            Object attributeVal = deser.deserialize(previous, componentType, reader);
    
            // The reader leaves the attribute only after deserialization succeeds.
            readReader.leaveAttribute();
            returnValue = attributeVal;
        }
        return returnValue;
    }
}
