/*
 * Base for builtin XSD simple types that hand text conversion to a SimpleJavaType looked up by
 * Java class. The constructor binds the type to its Java class and records the base types it
 * derives from. serialize turns a value into a string through that SimpleJavaType and writes it,
 * and deserialize reads a string and converts it back; both wrap conversion errors in
 * SerializationException. getSampleText shortens long values for messages.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.SchemaSimpleType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;

import java.util.Map;

import javax.xml.namespace.QName;

/**
  * BuiltinSchemaSimpleType is the base class for builtin simple types.
  */
public class BuiltinSchemaSimpleType extends SchemaSimpleType
{
    //--------------------------------------------------------------------------
    // members

    private static final int MAX_SAMPLE_LEN = 20;

    /**
     * Fixed at construction from the system JavaTypeFactory and shared by serialize, deserialize
     * and canHandleClass.
     */
    private final SimpleJavaType simpleJavaType;

    //--------------------------------------------------------------------------
    // construction

    public BuiltinSchemaSimpleType(SchemaRegistry registry, QName name, Class objectClass, Map options, QName[] baseTypes)
        throws TypesException
    {
        super(registry, name);

        // init runs before the Java type lookup. The factory result must be a SimpleJavaType, or
        // the cast throws ClassCastException.
        init(objectClass, name, options);
        simpleJavaType= (SimpleJavaType) JavaTypeFactory.getSystemInstance().getJavaType(objectClass);
        setJavaType(simpleJavaType);

        // A null baseTypes array means no derivation; otherwise each entry is registered in array
        // order.
        if (baseTypes != null)
        {
            for (int i= 0; i < baseTypes.length; i++)
            {
                addDerivedFromType(baseTypes[i]);
            }
        }
    }

    //--------------------------------------------------------------------------
    // access

    public SimpleJavaType getSimpleJavaType()
    {
        return simpleJavaType;
    }

    //--------------------------------------------------------------------------
    // serialization

    /**
      * Use the delegated simple java type to encode the object.
      */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException
    {
        try
        {
            String string = simpleJavaType.asString(value);
            output.writeString(string);
        }
        catch(TypesException ex)
        {
            // The error names the value's runtime class along with the converter's message.
            throw new SerializationException(new ResourceKey("serialization.xsd.invalidstring"), new Object[] { value.getClass().getName(), ex.getMessage() });
        }
    }

    /**
      * Use the delegated simple java type to decode the string.
      */
    public Object deserialize(Object parent, Class targetClass, CCDeserializerInput input) throws SerializationException
    {
        String value = input.readString();
        // A missing string is an error rather than a null result. Input must be an XmlReader here,
        // because it is cast to one to report the location.
        if (value == null)
        {
            throw new SerializationException(new ResourceKey("serialization.xsd.invalidnull"), new BasicLocation(((XmlReader) input).getLocation()));
        }

        try
        {
            return simpleJavaType.fromString(value, targetClass);
        }
        catch(TypesException ex)
        {
            // Conversion failures keep the converter's message and the reader's current location.
            throw new SerializationException(new ResourceKey("serialization.xsd.invalidvalue"), new Object[] { ex.getMessage() }, new BasicLocation(((XmlReader) input).getLocation()));
        }
    }

    /**
      * Return true if the given class can be handled.
      */
    public boolean canHandleClass(Class checkClass)
    {
        return simpleJavaType.canHandleClass(checkClass);
    }

    public static String getSampleText(String value)
    {
        // Values shorter than 20 characters are returned as they are; longer ones keep 17
        // characters plus three dots, so the result is at most 20 characters. Example: a
        // 25-character value becomes its first 17 characters followed by "...". A value of exactly
        // 20 characters is also cut.
        if (value.length() < MAX_SAMPLE_LEN)
        {
            return value;
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(value.substring(0, MAX_SAMPLE_LEN - 3));
            buffer.append("...");
            return buffer.toString();
        }
    }
}
