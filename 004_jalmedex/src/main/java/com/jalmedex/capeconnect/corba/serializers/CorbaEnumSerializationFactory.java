/*
 * Converts CORBA IDL-generated enum objects to and from their label text in the XML serialization
 * stream. canHandleClass, serialize and deserialize each first confirm, through
 * CorbaSerializationUtils, that the stub helper for the class reports an enum type code. Writing
 * calls the instance's value() accessor. It then scans the class's static final fields whose names
 * start with an underscore for the int constant equal to that value, and writes that field's name
 * without the underscore. Reading does the reverse by fetching the static field named exactly by
 * the label that was read, so written labels must match those field names.
 */
package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.omg.CORBA.TCKind;

/**
 * Serializes and deserializes a CORBA enum as a String.
 *
 * The enum element contains the String label for the value of the enum.
 */
public class CorbaEnumSerializationFactory extends DefaultSerializableFactory {

    private final static Logger logger = LogControl.getLogger( CorbaEnumSerializationFactory.class );
    private final static I18NHelper resources = I18NHelper.getInstance( CorbaEnumSerializationFactory.class );
    /**
     * Name of the no-argument accessor invoked reflectively to get an enum instance's integer
     * value.
     */
    private final static String VALUE_NAME = "value";
    /**
     * Used by getEnumValue; isAnEnum builds its own instance on each call instead.
     */
    private CorbaSerializationUtils utils = new CorbaSerializationUtils();

    /**
     * @return boolean true if the passed-in class has a typecode that is a CORBA enum, else
     *         return false.
     */

    public boolean canHandleClass(Class checkClass) {
        // Stays false when the type-code check throws, so classes with no stub helper or a
        // non-enum type code are declined instead of failing the caller.
        boolean canHandle = false;
        try {
            canHandle = isAnEnum(checkClass.getName());
        } catch (SerializationException e) {
            logger.error(resources.msg("corbaserializers.error.canhandleclassexception", checkClass.getName()));
        }
        return canHandle;
    }

    private boolean isAnEnum(String instanceClassName)
            throws SerializationException {
        // typeCodeMatches either returns true or throws, so this never yields false; a mismatch is
        // reported only as an exception.
        return new CorbaSerializationUtils().typeCodeMatches(instanceClassName, TCKind._tk_enum, "enum");
    }


    /**
     * Writes the object to the stream
     *
     * @see com.jalmedex.serialization.SerializableFactory#serialize(Object,
     *      CCSerializerOutput)
     */
    public void serialize(Object value, CCSerializerOutput output)
            throws SerializationException {
        Class enumClass = value.getClass();
        String instanceClassName = enumClass.getName();
        // Because isAnEnum throws on a mismatch, this branch is taken whenever the call returns.
        if (isAnEnum(instanceClassName)) {
            XmlWriter writer = (XmlWriter) output;

            int enumValue = getEnumValue(value, enumClass);
            String text = getEnumValueString(value, enumClass, enumValue);
            // A value with no matching underscore constant gives null, and then nothing is written
            // for this object.
            if (text != null)
            {
                output.writeString(text);
            }
        }
    }

    /**
     *   Reads the object from the stream
     *
     *   @see com.jalmedex.serialization.SerializableFactory#deserialize(Object, Class, CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException
    {
        Class enumClass = null;
        String instanceClassName = null;
        if (value != null)
            enumClass = value.getClass();
        // The target class, not the passed-in value, decides which enum type the label is resolved
        // against.
        instanceClassName = cls.getName();

        Object result = null;

        if (isAnEnum(instanceClassName)) {
            XmlReader reader = (XmlReader) input;
            String stringValue = reader.readString();
            try {
                // The label names a static field of the enum class, e.g. "RED" selects the static
                // RED instance; since the field is static, get(null) needs no instance.
                Field valueField = cls.getDeclaredField(stringValue);
                result = valueField.get(null);
            } catch (NoSuchFieldException nsfe) {
                String exStr = resources.msg("corbaserializers.error.nosuchfieldexception", stringValue, nsfe.toString());
                logger.debug(exStr);
                throw new SerializationException(exStr);
            } catch (IllegalAccessException iae) {
                String exStr = resources.msg("corbaserializers.error.illegalaccessexception", stringValue, iae.toString());
                logger.debug(exStr);
                throw new SerializationException(exStr);
            }
        }
        return result;
    }

    // get the value of the enum
    private int getEnumValue(Object enumInstance, Class enumClass) throws SerializationException {
        Class[] valueArgs = new Class[0];
        // Calls the public no-arg value() through utils and unboxes the Integer it returns;
        // reflective failures arrive as SerializationException.
        return ((Integer) utils.methodFindAndInvoke(enumClass, enumInstance, VALUE_NAME)).intValue();
    }

    // use the value to get the label
    private static String getEnumValueString(Object enumInstance, Class enumClass, int enumValue) throws SerializationException
    {
        String result = null;

        Field[] fields = enumClass.getDeclaredFields();
        if (fields != null) {
            int size = fields.length;
            for (int i = 0; i < size; i++) {
                Field field = fields[i];
                int   fieldModifiers = field.getModifiers();
                // Only static final fields are candidates; among them, names starting with '_' are
                // taken as the int constants paired with each label.
                if (Modifier.isFinal(fieldModifiers) &&
                    Modifier.isStatic(fieldModifiers)) {
                    // Lets non-public constants be read as well.
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    if (fieldName.charAt(0) == '_') {
                        int fieldValue = 0;
                        try {
                            // For a static field, get ignores enumInstance; the field must hold an
                            // Integer for the cast to succeed.
                            fieldValue = ((Integer)field.get(enumInstance)).intValue();
                        } catch (IllegalAccessException iae) {
                            String exStr = resources.msg("corbaserializers.error.illegalaccessexception", fieldName, iae.toString());
                            logger.debug(exStr);
                            throw new SerializationException(exStr);
                        }
                        // First match wins; e.g. value 2 matching a constant _BLUE = 2 stops the
                        // scan with "_BLUE".
                        if (fieldValue == enumValue) {
                            result = fieldName;
                            break;
                        }
                    }
                }
            }
        }
        // Stripping the leading underscore turns "_BLUE" into "BLUE", the same name deserialize
        // later looks up as a field.
        return result == null ? null : result.substring(1); //remove the _
    }

}
