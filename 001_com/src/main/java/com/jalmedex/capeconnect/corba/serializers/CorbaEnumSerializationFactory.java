package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.omg.CORBA.TCKind;

/**
 * Serializes a Corba enum to XML.
 *
 * The 'value' Corba attribute of the enum instance is used to find the matching
 * static final int constant, whose name (without the leading underscore) is written out.
 * So for example:
 *  ...
 *    public static final int _Dolor = (int)(23);
 *
 *    public static final sample Dolor = new sample(_Dolor);
 *    ...
 */
public class CorbaEnumSerializationFactory extends DefaultSerializableFactory {
    private static final Logger logger = LogControl.getLogger(CorbaEnumSerializationFactory.class);
    private static final I18NHelper resources = I18NHelper.getInstance(CorbaEnumSerializationFactory.class);

    private static final String VALUE_NAME = "value";

    private CorbaSerializationUtils utils = new CorbaSerializationUtils();


    /**
     * Because isAnEnum throws rather than returning false on a mismatch, every non-enum class
     * reaches the catch and is logged as an error before false is returned.
     */
    public boolean canHandleClass(final Class checkClass) {
        boolean canHandle = false;

        try {
            canHandle = isAnEnum(checkClass.getName());
        }
        catch (SerializationException exc) {
               logger.error(resources.msg("corbaserializers.error.canhandleclassexception", checkClass.getName()), exc);
        }

        return canHandle;
    }


    /**
     * Checks to see if a type code of ENUM represents a class with same name as the instance.
     *
     * @param instanceClassName not-null reference to name of class being checked
     * @return true if an enum; otherwise an exception is thrown
     */
    private boolean isAnEnum(String instanceClassName) throws SerializationException {
        // Never returns false: any type code kind other than enum makes typeCodeMatches throw a
        // SerializationException.
        return (new CorbaSerializationUtils()).typeCodeMatches(instanceClassName, TCKind._tk_enum, "enum");
    }


    public void serialize(Object value, CCSerializerOutput output) throws SerializationException  {
         // instance and class of the object to be serialized
        final Class enumClass = value.getClass();
        final String instanceClassName = enumClass.getName();

        if (isAnEnum(instanceClassName)) {
            // The int from value() is matched against the underscore constants, so value() 23
            // finds _Dolor and "Dolor" is written.
            final int enumValue = getEnumValue(value, enumClass);
            final String text = getEnumValueString(value, enumClass, enumValue);
            if (text != null) {
                output.writeString(text);
            }
        }
    }


    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        // instance and class of the object to be deserialized
        Class enumClass = null;
        String instanceClassName = null;

        if (value != null) {
            enumClass = value.getClass();
        }
        // The target type is taken from cls, not from value, so a null value is accepted here.
        instanceClassName = cls.getName();
        Object result = null;

        if (isAnEnum(instanceClassName)) {
            XmlReader reader = (XmlReader)input;
            String stringValue = reader.readString();

            // lookup the enum value with a final/static field with the same name as the value
            // _Dolor = 23; Dolor = new sample(_Dolor);, so we want to return Dolor
            try {
                // The XML text is used unchanged as a field name, so "Dolor" resolves to the
                // static instance field Dolor rather than the int constant _Dolor.
                Field valueField = cls.getDeclaredField(stringValue);
                // A null target is valid here because Field.get ignores it for static fields.
                result = valueField.get(null);
            }
            catch (NoSuchFieldException nsfe) {
                // The reader position is attached so the offending XML text can be located.
                throw new SerializationException(CapeConnectException.BUNDLE
                      , new ResourceKey("capeconnect.corba.serialization.enum.nosuchfield")
                      , new Object[] { stringValue, cls.getName() }
                      , new BasicLocation(reader.getLocation()));
            }
            catch (IllegalAccessException iae) {
                throw new SerializationException(CapeConnectException.BUNDLE
                      , new ResourceKey("capeconnect.corba.serialization.enum.illegalaccess")
                      , new Object[] { stringValue, cls.getName() }
                      , iae);
            }
        }

        return result;
    }

    /**
     * Retrieves the enum value from the 'value' Corba attribute
     *
     * @param enumInstance
     * @param enumClass
     * @return int value
     */
    private int getEnumValue(Object enumInstance, Class enumClass) throws SerializationException {
          // Reflection boxes the int returned by value() as an Integer, which is why this cast
          // holds.
          return ((Integer)utils.methodFindAndInvoke(enumClass, enumInstance, "value")).intValue();
    }


    /**
     * Retrieves a string representation of the enum constant by comparing
     * the value of all static/final fields with a leading underscore.
     *
     * @param enumClass to move through
     * @return the name of the matching constant without its leading underscore
     */
    private static String getEnumValueString(Object enumInstance, Class enumClass, int enumValue) throws SerializationException {
        String result = null;
        // getDeclaredFields returns this class's own fields, including private ones, but not
        // inherited ones.
        final Field[] fields = enumClass.getDeclaredFields();

        if (fields != null) {
            for (int i = 0, size = fields.length; i < size; i++) {
                Field field = fields[i];
                int fieldModifiers = field.getModifiers();

                // the final/static check AND the presence of a leading underscore will let us be sure
                // we have what we think it is
                if (Modifier.isFinal(fieldModifiers) && Modifier.isStatic(fieldModifiers)) {
                    // Needed so non-public constants can still be read below.
                    field.setAccessible(true);
                    String fieldName = field.getName();

                    // charAt(0) cannot fail because a Java field name is never empty.
                    if (fieldName.charAt(0) == '_') {
                        int fieldValue = 0;

                        try {
                            // For a static field the instance argument is ignored, and the boxed
                            // Integer is unwrapped.
                            fieldValue = ((Integer) field.get(enumInstance)).intValue();
                        }
                        catch (IllegalAccessException iae) {
                            throw new SerializationException(CapeConnectException.BUNDLE
                                 , new ResourceKey("capeconnect.corba.serialization.enum.illegalaccess")
                                 , new Object[] { fieldName, enumInstance.getClass().getName() }
                                 , iae);
                        }

                        // First match wins, so if two constants share a value the result depends
                        // on getDeclaredFields order, which the JVM does not specify.
                        if (fieldValue == enumValue) {
                            result = fieldName;
                            break;
                        }
                    }
                }
            }
        }
        // Trim off the underscore and return
        return result.substring(1);
    }
}
