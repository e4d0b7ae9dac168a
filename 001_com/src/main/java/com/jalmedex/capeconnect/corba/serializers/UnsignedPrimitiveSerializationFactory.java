package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Serializer factory for primitives. The following types are handled:
 * <ul>
 * <li> byte
 * <li> int
 * <li> short
 * <li> long
 * </ul>
 *
 */
public class UnsignedPrimitiveSerializationFactory extends DefaultSerializableFactory {

    /**
     * Signed Java types that hold unsigned XML Schema values, each with the largest value the Java
     * type can hold as-is. Primitives and wrappers share the same limits.
     */
    private static final Object[][] primitiveList = new Object[][] {
            {byte.class,  new Long(0x7F)},
            {int.class,   new Long(0x7FFFFFFF)},
            {short.class, new Long(0x7FFF)},
            {long.class , new Long(0x7FFFFFFFFFFFFFFFl)},
            {Byte.class , new Long(0x7F)},
            {Integer.class , new Long(0x7FFFFFFF)},
            {Short.class , new Long(0x7FFF)},
            {Long.class , new Long(0x7FFFFFFFFFFFFFFFl)}
    };

    private Map classHolderMap;

    // maps java primitive type class to Long
    private static Map signedMaxMap;

    // maps java primitive type class to boolean
    private static Map supportedClasses;

    /**
     * Constructor.
     */
    public UnsignedPrimitiveSerializationFactory() {
        // Holders are built lazily per class and only read or written inside synchronized
        // getClassHolder.
        classHolderMap = new HashMap();
    }

    /**
     * @see com.jalmedex.serialization.SerializableFactory#serialize(Object, com.jalmedex.serialization.CCSerializerOutput)
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        // A null value writes nothing at all.
        if (value == null) { return; }

        Class objectClass = value.getClass();

        ClassHolder holder = getClassHolder(objectClass);

        String primitiveAsString = holder.toUnsignedValue((Number)value);

        // stream primitives as their string values
        output.writeString(primitiveAsString);
    }

    /**
     * Not only gets the class holder from the object keyed map, but if necessary
     * put the holder in the map.
     */
    private synchronized ClassHolder getClassHolder(Class cls) throws SerializationException {
        ClassHolder holder = (ClassHolder)classHolderMap.get(cls);
        if (holder == null) {
            try {
                // For a class missing from signedMaxMap the Long is null, so the constructor fails
                // and the failure is wrapped as a holder error.
                holder = new ClassHolder(cls, (Long)signedMaxMap.get(cls));
            } catch (SerializationException e) {
                throw e;
            } catch (Exception exc) {
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.corba.serialization.primitive.holder"),
                        new Object[]{cls.getName(), exc.getMessage()},
                exc);
            }
            classHolderMap.put(cls, holder);
        }
        return holder;
    }

    /**
     * We really don't need to be concerned about circular structure here,
     * because we know we're at a leaf.
     *
     * The output may need to support streaming primitives as string values.
     *
     * @see com.jalmedex.serialization.SerializableFactory#deserialize(Object, Class, com.jalmedex.serialization.CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        // The string is read before the checks below, so the input is consumed even when they
        // throw.
        String valueAsString = input.readString();

        if (cls == null) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                    new ResourceKey("capeconnect.corba.serialization.primitive.nullclass"), (Object[])null,
                    (Throwable)null);
        }

        if (valueAsString == null) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                    new ResourceKey("capeconnect.corba.serialization.primitive.nullvalue"),
                    new Object[]{cls.getName()},
                    (Throwable)null);
        }

        ClassHolder holder = getClassHolder(cls);

        Object result = null;
        try {
            // Text that is not a decimal integer is wrapped as an instance error. This includes
            // values above the full unsigned range of the class.
            result = holder.toSignedClassInstance(valueAsString);
        } catch (SerializationException e) {
            throw e;
        } catch (Exception exc) {
            throw new SerializationException(CapeConnectException.BUNDLE,
                    new ResourceKey("capeconnect.corba.serialization.primitive.instance"),
                    new Object[]{cls.getName(), exc.getMessage()},
            exc);
        }
        return result;
    }

    /**
     * Checks if we can handle the class, which is used by serialization process to know what
     * Factory to pick when the translation for Class on the server is requested.
     */
    public boolean canHandleClass(Class checkClass) {
        // Both primitive and wrapper classes from primitiveList are accepted.
        return (supportedClasses.get(checkClass) != null);
    }

    private static Map schemaTypeToJavaTypeMap;
    static {
        Map _tempMap = new HashMap();

        // Schema types map only to primitive classes, never to wrappers.
        _tempMap.put(new QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"), byte.class);
        _tempMap.put(new QName("http://www.w3.org/2001/XMLSchema", "unsignedInt"), int.class);
        _tempMap.put(new QName("http://www.w3.org/2001/XMLSchema", "unsignedShort"), short.class);
        _tempMap.put(new QName("http://www.w3.org/2001/XMLSchema", "unsignedLong"), long.class);

        schemaTypeToJavaTypeMap = Collections.unmodifiableMap(_tempMap);
    };

    public static Class getStubClassForSchemaType(QName schemaType) {
        // Returns null for any type other than the four unsigned ones.
        return (Class)schemaTypeToJavaTypeMap.get(schemaType);
    }

    public static boolean isUnsignedType(QName typeName) {
        return (getStubClassForSchemaType(typeName) != null);
    }

    /**
     * Class used to hold class specific data such as the string constructor, and any other class
     * (primitive) class specific stuff.
     */
    private class ClassHolder {

        private final Constructor constructor;
        private final Class cls;
        private final long javaMaxValue;

        ClassHolder(Class primitive, Long maxValue) throws Exception {
            cls = primitive;
            Class wrapperClass = TypeUtils.primitiveToWrapper(primitive, true);
            // Values are built through the wrapper's String constructor, so every path below
            // produces a decimal string.
            constructor = wrapperClass.getConstructor(new Class[]{String.class});
            javaMaxValue = maxValue.longValue();
        }

        public Constructor getConstructor() {
            return constructor;
        }

        protected Object toSignedClassInstance(String valueAsString) throws Exception {
            BigInteger strValue = new BigInteger(valueAsString);
            Object[] args = new Object[1];

            // check strValue for out of range
            if (strValue.signum() < 0) {
                throw new SerializationException(CapeConnectException.BUNDLE,
                        new ResourceKey("capeconnect.corba.serialization.primitive.ltzero"),
                        new Object[]{valueAsString},
                        (Throwable)null);
            } else if (strValue.compareTo(BigInteger.valueOf(javaMaxValue)) > 0
                    && strValue.compareTo(unsignedRange()) < 0) {
                // an unsigned value above the signed java max represents a negative value in
                // two's complement: subtract the full unsigned range, 2 * (javaMaxValue + 1).
                args[0] = strValue.subtract(unsignedRange()).toString();
            } else {
                args[0] = valueAsString;
            }

            return constructor.newInstance(args);
        }

        protected String toUnsignedValue(Number number) throws SerializationException {

            long longValue = number.longValue();
            if (longValue < 0) {
                // unsigned value for a negative java signed value is the signed value plus
                // the full unsigned range, 2 * (javaMaxValue + 1).
                return unsignedRange().add(BigInteger.valueOf(longValue)).toString();
            }
            return String.valueOf(longValue);
        }

        private BigInteger unsignedRange() {
            return BigInteger.valueOf(javaMaxValue).add(BigInteger.ONE).shiftLeft(1);
        }
    }

    static {
        // This block must stay after primitiveList in the source, because static initializers run
        // in textual order.
        Boolean bool = new Boolean(true);
        signedMaxMap = new HashMap();
        supportedClasses = new HashMap();
        for (int i = 0; i < primitiveList.length; i++) {
            signedMaxMap.put(primitiveList[i][0], primitiveList[i][1]);
            supportedClasses.put(primitiveList[i][0], bool);
        }
    }

}
