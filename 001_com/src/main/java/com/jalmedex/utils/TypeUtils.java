package com.jalmedex.utils;

import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.exception.TypeConversionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.MarshalledObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

/**
 * @brief provides methods for dealing with different java
 * (wrapper and primitive) types.
 */
public final class TypeUtils {

    /**
     * Shared instances returned by getFloat and getDouble for the special strings, so every such
     * call yields the same object.
     */
    static final Float FLOAT_POSITIVE_INFINITY = new Float(Float.POSITIVE_INFINITY);
    static final Float FLOAT_NEGATIVE_INFINITY = new Float(Float.NEGATIVE_INFINITY);
    static final Float FLOAT_NAN = new Float(Float.NaN);
    static final Double DOUBLE_POSITIVE_INFINITY = new Double(Double.POSITIVE_INFINITY);
    static final Double DOUBLE_NEGATIVE_INFINITY = new Double(Double.NEGATIVE_INFINITY);
    static final Double DOUBLE_NAN = new Double(Double.NaN);

    // special String values for numbers
    public static final String POSITIVE_INFINITY_STRING = "INF";
    public static final String NEGATIVE_INFINITY_STRING = "-INF";
    public static final String NOTANUMBER_STRING = "NaN";

    // Internal types
    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_CHARACTER = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_DOUBLE = 4;
    public static final int TYPE_STRING = 5;
    public static final int TYPE_STRUCT = 6;
    public static final int TYPE_BYTE = 7;
    public static final int TYPE_SHORT = 8;
    public static final int TYPE_LONG = 9;
    public static final int TYPE_DATE = 10;
    public static final int TYPE_BIGDECIMAL = 11;
    public static final int TYPE_BIGINTEGER = 12;
    public static final int TYPE_CALENDAR = 13;
    public static final int TYPE_VECTOR = 14;
    public static final int TYPE_HASHTABLE = 15;
    public static final int TYPE_HASHMAP = 16;
    public static final int TYPE_TREEMAP = 17;
    public static final int TYPE_LINKEDLIST = 18;
    public static final int TYPE_ARRAYLIST = 19;
    public static final int TYPE_TREESET = 20;
    public static final int TYPE_HASHSET = 21;
    public static final int TYPE_PROPERTIES = 22;

    static final Set primitiveClasses;

    static {
        Set tmp = new HashSet();

        // Holds wrapper and String class names, not primitive types.
        // isPrimitiveObjectClass(int.class) is false because that class's name is "int".
        tmp.add(Boolean.class.getName());
        tmp.add(Byte.class.getName());
        tmp.add(Character.class.getName());
        tmp.add(Short.class.getName());
        tmp.add(Integer.class.getName());
        tmp.add(Long.class.getName());
        tmp.add(Float.class.getName());
        tmp.add(Double.class.getName());
        tmp.add(String.class.getName());

        primitiveClasses = Collections.unmodifiableSet(tmp);
    }

    // store converters for each type
    private static final Map converterMap = CollectionsFactory.createMap(89);

    /**
     * Converters registered for interface types, in registration order. getTypeConverter scans it
     * when no exact-class converter exists.
     */
    private static ConverterInterface[] converterInterfaces;

    // load these converter mappings
    private final static String DEFAULT_TYPE_MAP_LOCATION =
        "com/jalmedex/utils/types/converters/converters.properties";


    /**
     * @brief map a type onto a vtable index
     */
    private static final Map typeVTable;

    /**
     * @brief map primitive array identifiers to array types
     */
    private static final Map primitiveArrayIdentifiers;

    /**
     * @brief map component classes to array classes
     */
    private static final Map componentToArrayMappings;

    /**
     * @brief map primitive classes to object classes
     */
    private static final Map primitiveToObjectClassMappings;

    /**
     * @brief map object classes to primitive classes
     */
    private static final Map objectToPrimitiveClassMappings;

    private static final Map booleanMap;
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
    public static final byte[] EMPTY_BYTE_ARRAY = {};

    /**
     * @brief simple Integer cache
     */
    private static final Integer[] integerCache = new Integer[200];

    static {
        for (int i = 0; i < integerCache.length; i++) {
            integerCache[i] = new Integer(i);
        }
    }


    /**
     * Stateless, so one instance serves every caller. next always throws, and remove is
     * unsupported.
     */
    public static final Iterator EMPTY_ITERATOR = new Iterator() {
            public boolean hasNext() {
                return false;
            }

            public Object next() {
                throw new NoSuchElementException("iterator empty");
            }

            public void remove() {
                throw new UnsupportedOperationException("cannot remove - no object");
            }
        };

    static {
        // install converter for Boolean
        setTypeConverter(Boolean.class, new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getBoolean(value);
                }
            });
        // The primitive class is mapped to the same instance just stored for the wrapper, so both
        // share one converter. A later loadTypeConverters entry for java.lang.Boolean replaces
        // only the wrapper key, and boolean.class keeps this instance. The same holds for each
        // primitive below.
        setTypeConverter(boolean.class, ((TypeConverter)converterMap.get(Boolean.class)));

        // install converter for Byte
        setTypeConverter(Byte.class,
            new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getByte(value);
                }
            });
        setTypeConverter(byte.class, ((TypeConverter)converterMap.get(Byte.class)));

        // install converter for Character
        setTypeConverter(Character.class, new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getCharacter(value);
                }
            });
        setTypeConverter(char.class, ((TypeConverter)converterMap.get(Character.class)));

        // install converter for Short
        setTypeConverter(Short.class,
            new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getShort(value);
                }
            });
        setTypeConverter(short.class, ((TypeConverter)converterMap.get(Short.class)));

        // install converter for Integer
        setTypeConverter(Integer.class, new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getInteger(value);
                }
            });
        setTypeConverter(int.class, ((TypeConverter)converterMap.get(Integer.class)));

        // install converter for Long
        setTypeConverter(Long.class,
            new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getLong(value);
                }
            });
        setTypeConverter(long.class, ((TypeConverter)converterMap.get(Long.class)));

        // install converter for Float
        setTypeConverter(Float.class,
            new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getFloat(value);
                }
            });
        setTypeConverter(float.class, ((TypeConverter)converterMap.get(Float.class)));

        // install converter for Double
        setTypeConverter(Double.class, new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getDouble(value);
                }
            });
        setTypeConverter(double.class, ((TypeConverter)converterMap.get(Double.class)));

        // install converter for String
        setTypeConverter(String.class, new TypeConverter() {
                // The only built-in converter without a primitive twin. It never throws and keeps
                // null as null.
                public Object convert(Object value, Class cls) {
                    return value == null ? null : value.toString();
                }
            });

        // install converter for BigDecimal
        setTypeConverter(BigDecimal.class, new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getBigDecimal(value);
                }
            });

        // install converter for BigInteger
        setTypeConverter(BigInteger.class, new TypeConverter() {
                public Object convert(Object value, Class cls)
                    throws TypeConversionException {
                    return getBigInteger(value);
                }
            });

        // set generic converter
        setTypeConverter(null, new DefaultTypeConverter());

        // initialize converter table
        converterInterfaces = new ConverterInterface[0];
        try {
            // This must run after the built-in converters and the null-key default are in place.
            // loadTypeConverters chains an existing converter behind the new one and compares
            // against the default. If it ran earlier, a built-in registered afterwards would
            // overwrite the loaded entry. A failure here only prints a message, and the class
            // still initializes with the built-in converters.
            loadTypeConverters(DEFAULT_TYPE_MAP_LOCATION);
        } catch (IOException e) {
            System.err.println("failed to load type mappings from " +
                DEFAULT_TYPE_MAP_LOCATION);
        }
        
        // build type vtable
        typeVTable = new HashMap();
        typeVTable.put(Boolean.class.getName(), new Integer(TypeUtils.TYPE_BOOLEAN));
        typeVTable.put(Character.class.getName(), new Integer(TypeUtils.TYPE_CHARACTER));
        typeVTable.put(Byte.class.getName(), new Integer(TypeUtils.TYPE_BYTE));
        typeVTable.put(Short.class.getName(), new Integer(TypeUtils.TYPE_SHORT));
        typeVTable.put(Integer.class.getName(), new Integer(TypeUtils.TYPE_INTEGER));
        typeVTable.put(Long.class.getName(), new Integer(TypeUtils.TYPE_LONG));
        typeVTable.put(Float.class.getName(), new Integer(TypeUtils.TYPE_FLOAT));
        typeVTable.put(Double.class.getName(), new Integer(TypeUtils.TYPE_DOUBLE));
        // Primitive names share the index of their wrapper, so int and Integer both give
        // TYPE_INTEGER.
        typeVTable.put(boolean.class.getName(), new Integer(TypeUtils.TYPE_BOOLEAN));
        typeVTable.put(char.class.getName(), new Integer(TypeUtils.TYPE_CHARACTER));
        typeVTable.put(byte.class.getName(), new Integer(TypeUtils.TYPE_BYTE));
        typeVTable.put(short.class.getName(), new Integer(TypeUtils.TYPE_SHORT));
        typeVTable.put(int.class.getName(), new Integer(TypeUtils.TYPE_INTEGER));
        typeVTable.put(long.class.getName(), new Integer(TypeUtils.TYPE_LONG));
        typeVTable.put(float.class.getName(), new Integer(TypeUtils.TYPE_FLOAT));
        typeVTable.put(double.class.getName(), new Integer(TypeUtils.TYPE_DOUBLE));
        typeVTable.put(String.class.getName(), new Integer(TypeUtils.TYPE_STRING));
        typeVTable.put(BigDecimal.class.getName(), new Integer(TypeUtils.TYPE_BIGDECIMAL));
        typeVTable.put(BigInteger.class.getName(), new Integer(TypeUtils.TYPE_BIGINTEGER));
        typeVTable.put(java.util.Date.class.getName(), new Integer(TypeUtils.TYPE_DATE));
        typeVTable.put(java.util.Calendar.class.getName(), new Integer(TypeUtils.TYPE_CALENDAR));
        typeVTable.put(java.util.Vector.class.getName(), new Integer(TypeUtils.TYPE_VECTOR));
        typeVTable.put(java.util.Hashtable.class.getName(), new Integer(TypeUtils.TYPE_HASHTABLE));
        typeVTable.put(HashMap.class.getName(), new Integer(TypeUtils.TYPE_HASHMAP));
        typeVTable.put(java.util.TreeMap.class.getName(), new Integer(TypeUtils.TYPE_TREEMAP));
        typeVTable.put(java.util.LinkedList.class.getName(), new Integer(TypeUtils.TYPE_LINKEDLIST));
        typeVTable.put(java.util.ArrayList.class.getName(), new Integer(TypeUtils.TYPE_ARRAYLIST));
        typeVTable.put(java.util.TreeSet.class.getName(), new Integer(TypeUtils.TYPE_TREESET));
        typeVTable.put(HashSet.class.getName(), new Integer(TypeUtils.TYPE_HASHSET));
        typeVTable.put(Properties.class.getName(), new Integer(TypeUtils.TYPE_PROPERTIES));

        // build array type identifier mappings
        primitiveArrayIdentifiers = new HashMap();
        primitiveArrayIdentifiers.put(boolean[].class.getName(), "boolean");
        primitiveArrayIdentifiers.put(byte[].class.getName(), "byte");
        primitiveArrayIdentifiers.put(char[].class.getName(), "char");
        primitiveArrayIdentifiers.put(short[].class.getName(), "short");
        primitiveArrayIdentifiers.put(int[].class.getName(), "int");
        primitiveArrayIdentifiers.put(long[].class.getName(), "long");
        primitiveArrayIdentifiers.put(float[].class.getName(), "float");
        primitiveArrayIdentifiers.put(double[].class.getName(), "double");

        // build array component class mappings
        componentToArrayMappings = Collections.synchronizedMap(new HashMap());
        componentToArrayMappings.put("boolean", boolean[].class.getName());
        componentToArrayMappings.put("byte", byte[].class.getName());
        componentToArrayMappings.put("char", char[].class.getName());
        componentToArrayMappings.put("short", short[].class.getName());
        componentToArrayMappings.put("int", int[].class.getName());
        componentToArrayMappings.put("long", long[].class.getName());
        componentToArrayMappings.put("float", float[].class.getName());
        componentToArrayMappings.put("double", double[].class.getName());

        // build wrapper class mappings
        primitiveToObjectClassMappings = Collections.synchronizedMap(new HashMap());
        primitiveToObjectClassMappings.put(boolean.class, Boolean.class);
        primitiveToObjectClassMappings.put(byte.class, Byte.class);
        primitiveToObjectClassMappings.put(char.class, Character.class);
        primitiveToObjectClassMappings.put(short.class, Short.class);
        primitiveToObjectClassMappings.put(int.class, Integer.class);
        primitiveToObjectClassMappings.put(long.class, Long.class);
        primitiveToObjectClassMappings.put(float.class, Float.class);
        primitiveToObjectClassMappings.put(double.class, Double.class);

        // build reverse wrapper class mappings
        objectToPrimitiveClassMappings = Collections.synchronizedMap(new HashMap());
        objectToPrimitiveClassMappings.put(Boolean.class, boolean.class);
        objectToPrimitiveClassMappings.put(Byte.class, byte.class);
        objectToPrimitiveClassMappings.put(Character.class, char.class);
        objectToPrimitiveClassMappings.put(Short.class, short.class);
        objectToPrimitiveClassMappings.put(Integer.class, int.class);
        objectToPrimitiveClassMappings.put(Long.class, long.class);
        objectToPrimitiveClassMappings.put(Float.class, float.class);
        objectToPrimitiveClassMappings.put(Double.class, double.class);

        // build booleanMap
        booleanMap = new HashMap();
        // Keys are lower case because getBoolean lower-cases the trimmed input before the lookup.
        booleanMap.put("true",  Boolean.TRUE);
        booleanMap.put("false", Boolean.FALSE);
        booleanMap.put("1",     Boolean.TRUE);
        booleanMap.put("0",     Boolean.FALSE);
    }

    
    /**
     * @brief returns a TYPE_* index for the specified java type
     *
     * @param type the java class
     * @returns a TYPE_* constant
     */
    public static int getTypeIndex(Class type) {
        // Lookup is by exact class name. A subclass of a listed type, such as a subclass of
        // HashMap, is rejected with IllegalArgumentException. A same-named class from another
        // loader is accepted. A null type throws NullPointerException.
        final Integer result = (Integer)typeVTable.get(type.getName());

        if (result == null) {
            throw new IllegalArgumentException("invalid type: " + type);
        } else {
            return result.intValue();
        }
    }


    /**
     * @brief returns the component type for a primitive array or
     * object array type.
     *
     * @param type the array type descriptor
     *
     * @returns the component type or null if the specified
     * descriptor is not a valid array type.
     */
    public static String getArrayComponentType(String type) {
        final int len = (type == null ? 0 : type.length());

        if (len == 0) {
            return null;
        }

        String result = null;

        // Object arrays are recognized by the trailing ';', so "[Ljava.lang.String;" gives
        // "java.lang.String". A primitive array name must be exactly two characters: "[I" gives
        // "int", while "[[I" gives null.
        if (type.charAt(0) == '[') {
            if (type.charAt(len-1) == ';') {
                // peek at next char to check for name
                if (type.charAt(1) == 'L') {
                    result = type.substring(2, len-1);
                } else {
                    result = type.substring(1);
                }
            } else if (len == 2) {
                result = (String)primitiveArrayIdentifiers.get(type);
            }
        }

        return result;
    }


    /**
     * The inverse of getArrayComponentType, producing names in the form Class.forName accepts.
     * "int" gives "[I" and "java.lang.String" gives "[Ljava.lang.String;". An array name just
     * gains a '[', so "[I" gives "[[I". A null or empty name returns null.
     */
    public static final String getArrayOfType(String compName) {
        if (compName == null || compName.length() == 0) {
            return null;
        }

        String result = (String)componentToArrayMappings.get(compName);

        if (result == null) {
            if (compName.charAt(0) == '[') {
                result = '[' + compName;
            } else {
                result = "[L" + compName + ';';
            }

            // Every new name is cached for the life of the class. It goes into the same map that
            // holds the primitive entries getWrapperOrPrimitive reads. Those primitive keys are
            // never overwritten, because they are found before this branch.
            componentToArrayMappings.put(compName, result);
        }

        return result;
    }


    /**
     * Returns the wrapper for a primitive class, and any other non-array class unchanged. With
     * wrapArrayComponents, an array of primitives becomes a wrapper array of the same depth:
     * int[][] gives Integer[][]. Arrays with non-primitive components stay unchanged.
     */
    public static Class primitiveToWrapper(Class cls, boolean wrapArrayComponents) {
        Class result = (Class)primitiveToObjectClassMappings.get(cls);

        if (result == null && wrapArrayComponents && cls.isArray()) {
            int dim = 0;
            Class comp = cls;

            while (comp.isArray()) {
                comp = comp.getComponentType();
                dim += 1;
            }

            Class objClass = (Class)primitiveToObjectClassMappings.get(comp);
            
            if (objClass != null) {
                String name = objClass.getName();
                if (name != null) {
                    StringBuffer buf = new StringBuffer(dim + name.length() + 1);

                    // The post-decrement writes all dim brackets, since the object form "L...;"
                    // carries none of its own. For example, int[][] gives "[[Ljava.lang.Integer;".
                    while (dim-- > 0) {
                        buf.append('[');
                    }

                    name = buf.append('L').append(name).append(';').toString();
                    
                    try {
                        result = Class.forName(name);
                        // The array result is cached in the same map as the plain primitive
                        // mappings, keyed by the original array class.
                        primitiveToObjectClassMappings.put(cls, result);
                    } catch (Exception e) {
                        result = cls;
                    }
                }
            }
        }

        return (result == null ? cls : result);
    }



    /**
     * Swaps a primitive and its wrapper in either direction: int gives Integer, and Integer gives
     * int. Arrays are swapped by component: Integer[][] gives int[][], and int[] gives Integer[].
     * Any other class, including String[] and Object, is returned unchanged. A null cls throws
     * NullPointerException.
     */
    public static Class getWrapperOrPrimitive(Class cls) {
        final Map typeMap;
        if (cls.isPrimitive()) {
            typeMap = primitiveToObjectClassMappings;
        } else {
            typeMap = objectToPrimitiveClassMappings;
        }

        Class result = (Class)typeMap.get(cls);

        if (result == null && cls.isArray()) {
            int dim = 0;
            Class comp = cls;

            while (comp.isArray()) {
                comp = comp.getComponentType();
                dim += 1;
            }

            final Map compTypeMap;
            if (comp.isPrimitive()) {
                compTypeMap = primitiveToObjectClassMappings;
            } else {
                compTypeMap = objectToPrimitiveClassMappings;
            }
            Class objClass = (Class)compTypeMap.get(comp);
            
            if (objClass != null) {
                String name = objClass.getName();
                if (name != null) {
                    StringBuffer buf = new StringBuffer(dim + name.length() + 1);

                    // The pre-decrement writes one bracket fewer than dim, because both branches
                    // below add the innermost '[' themselves. For example, Integer[][] has dim 2:
                    // one '[' plus "[I" from componentToArrayMappings gives "[[I".
                    while (--dim > 0) {
                        buf.append('[');
                    }

                    if (objClass.isPrimitive()) {
                        String compClassName =
                            (String)componentToArrayMappings.get(objClass.getName());
                        buf.append(compClassName);
                    } else {
                        buf.append("[L").append(name).append(';');
                    }

                    name = buf.toString();
                    
                    try {
                        result = Class.forName(name);
                        // typeMap was chosen from cls, and an array class is never primitive. So
                        // array results of both directions are cached in
                        // objectToPrimitiveClassMappings, where the first lookup in this method
                        // finds them next time.
                        typeMap.put(cls, result);
                    } catch (Exception e) {
                        // If the built name cannot be loaded, cls is returned and nothing is
                        // cached, so the next call tries again.
                        result = cls;
                    }
                }
            }
        }

        return (result == null ? cls : result);
    }


    /**
     * <p>check if the specified classes are identical OR if one of
     * them is an wrapped or unwrapped primitive equivalent of the other.</p>
     *
     * @param cls1 class 1 to compare
     * @param cls2 class 2 to compare
     */
    public static final boolean objectClassesEquivalent(Class cls1, Class cls2) {
        // isPrimitive is false for every array class, so only plain primitives are wrapped here.
        // int and Integer are equivalent, but int[] and Integer[] are not. A single null argument
        // throws NullPointerException, while two nulls compare equal.
        return (cls1 == cls2 ||
            (cls2.isPrimitive() && primitiveToWrapper(cls2, true) == cls1) ||
            (cls1.isPrimitive() && primitiveToWrapper(cls1, true) == cls2));
    }


    public static final Class componentToArrayClass(Class compClass) {
        Class result = null;

        if (compClass != null) {
            // Builds a zero-length array only to read its class: String.class gives
            // String[].class, and int.class gives int[].class. A null component gives null.
            result = Array.newInstance(compClass, 0).getClass();
        }

        return result;
    }

    /**
     * <p>associate the specified target class with the specified
     * TypeConverter. The TypeConverter will be used whenever the
     * specified type is the result carrier for an conversion through
     * {@link TypeUtils#convertValue}</p>
     *
     * @param targetClass the target class
     * @param converter the TypeConverter to associate with the
     * target class (or null to remove an existing converter)
     *
     * @return any existing converter value, which has been replaced
     * by the new converter (or which has been removed)
     */
    public synchronized static TypeConverter
        setTypeConverter(Class targetClass, TypeConverter converter) {
        Object result = null;

        if (converter == null) {
            result = converterMap.remove(targetClass);
        } else {
            // The null key holds the default converter that convertValue falls back on. Interface
            // targets are also appended to converterInterfaces, so getTypeConverter can match the
            // classes that implement them.
            result = converterMap.put(targetClass, converter);

            if (targetClass != null && targetClass.isInterface()) {
                converterInterfaces = (ConverterInterface[])
                    ArrayUtils.append(converterInterfaces,
                        new ConverterInterface(targetClass, converter));
            }
        }

        return (TypeConverter)result;
    }


    public static TypeConverter getTypeConverter(final Class targetClass) {
        // The exact class is looked up first, so a converter registered for a class does not apply
        // to its subclasses. Only interface converters match subtypes. They are tried in
        // registration order, and the first match wins. A null targetClass returns the default
        // converter held under the null key.
        Object result = converterMap.get(targetClass);

        if (result == null) {
            for (int i = 0; i < converterInterfaces.length; i++) {
                if (converterInterfaces[i].intf.isAssignableFrom(targetClass)) {
                    result = converterInterfaces[i].converter;
                    break;
                }
            }
        }

        return (TypeConverter)result;
    }


    /**
     * <p>attempt to convert the specified value to the specified
     * target class. A TypeConverter can be registered for the
     * specified target class. If no specific TypeConverter is
     * registered the default converter will be used which knows how
     * to deal with ConvertibleTypes, arrays and Serializables.</p>
     *
     * @param value the value to be converted
     * 
     * @param cls the target class to convert the specified value
     * to. The conversion will be successful (and result is not null)
     * iff {@link Class#isAssignableFrom(Class)} returns
     * <strong>true</strong> for the target class and the class of the
     * resulting object OR if another conversion methdd (e.g. {@link
     * TypeUtils#getString} or {@link TypeUtils#getInteger} can be
     * invoked successfully.
     *
     * @return the result of the successful conversion to the
     * specified class type 
     *
     * @throw TypeConversionException if the conversion to the
     * specified target type cannot succeed.
     */
    public static Object convertValue(Object value, Class cls)
        throws TypeConversionException {
        // A null target returns the value unchanged. A null value returns null even for a
        // primitive target, so callers that unbox the result must check for null first.
        if (cls == null) {
            return value;
        }

        if (value == null) {
            return null;
        }

        final Class valueClass = value.getClass();

        // check if we can return quickly
        if (valueClass == cls) {
            return value;
        }

        // Any subtype or implementation of cls is returned as is, without consulting any
        // converter.
        if (cls.isAssignableFrom(valueClass)) {
            return value;
        }

        // get appropriate converter and try to convert the value
        TypeConverter converter = getTypeConverter(cls);

        // A registered converter's result is returned without an assignability check. This is what
        // lets a primitive target such as int.class receive an Integer. A TypeConversionException
        // from that converter propagates. Only a null result falls through to the default
        // converter.
        if (converter != null) {
            Object result = converter.convert(value, cls);
            
            if (result != null) {
                return result;
            }
        }

        // try to fall back on default converter (may use a completely
        // different algorithm to create result
        converter = (TypeConverter)converterMap.get(null);
        if (converter != null) {
            Object result = converter.convert(value, cls);

            if (result != null && cls.isAssignableFrom(result.getClass())) {
                return result;
            }
        }

        // cannot convert value
        throw new TypeConversionException("cannot convert value '" + value +
            "' to type " + cls.getName());
    }


    /**
     * <p>load the custom type converter mappings from the specified
     * location. An already defined (non default) converter for a
     * type is chained behind the new one. The resource must be a
     * typical java properties file.</p>
     *
     * <p>Example:</p>
     * <pre>
     *   com.jalmedex.utils.ArrayCollection:com.jalmedex.utils.types.converters.ArrayCollectionConverter
     *   com.jalmedex.Data:com.jalmedex.data.DataConverter
     *   java.lang.Integer:com.jalmedex.Integer2Converter
     * </pre>
     * 
     * @param location the resource in the classpath to load
     * the type mappings from
     */
    public static void loadTypeConverters(String location)
        throws IOException {
        if (StringUtils.isNullOrEmpty(location, true)) {
            return;
        }

        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        final InputStream is = cl.getResourceAsStream(location);

        if (is == null) {
            throw new IOException("failed to locate resource '" + location + "'");
        }

        final Properties props = new Properties();

        // Properties accepts ':' as the key/value separator, which the documented
        // "class:converterClass" lines rely on. A repeated key keeps only its last line, and
        // entries are visited in no defined order.
        try {
            props.load(is);
        } finally {
            is.close();
        }

        for (final Iterator iter = props.entrySet().iterator();
            iter.hasNext();) {
            final Map.Entry entry = (Map.Entry)iter.next();

            final String key = (String)entry.getKey();
            final String value = (String)entry.getValue();

            try {
                // Both classes are loaded and initialized through the context class loader. Any
                // failure for an entry is swallowed, and that entry is skipped without notice.
                // Failures include an unknown class, no public no-arg constructor, or a class that
                // is not a TypeConverter.
                final Class targetClass = Class.forName(key, true, cl);
                final Class converterClass = Class.forName(value, true, cl);
                TypeConverter converter = (TypeConverter)converterClass.newInstance();
                // getTypeConverter also returns a converter registered for an interface the target
                // implements, so that converter is chained behind the new one too. The new
                // converter is tried first. The old one runs when the new one returns null or
                // throws IllegalArgumentException.
                final TypeConverter oldConverter = getTypeConverter(targetClass);

                if (oldConverter != null && oldConverter != converterMap.get(null)) {
                    converter = new DuplexTypeConverter(converter, oldConverter);
                }

                setTypeConverter(targetClass, converter);
            } catch (Throwable t) {
            }
        }
    }


    /**
     * <p>gets the boolean value of a boolean-coercible object.</p>
     *
     * @enduser.note invokes {@link #getBoolean} internally
     *
     * @param value the value itself
     *
     * @return the boolean value of the object
     *
     * @throw TypeConversionException if the cast fails
     */
    public static boolean getboolean(Object value)
        throws TypeConversionException {
        Boolean result = getBoolean(value);

        // Unlike the other primitive getters, a null value gives false rather than an exception.
        return (result == null ? false : result.booleanValue());
    }


    /**
     * <p>gets the boolean value of a boolean-coercible object or
     * returns the default if the value cannot be coerced.</p>
     *
     * @enduser.note invokes {@link #getBoolean} internally
     *
     * @param value the value itself
     *
     * @param dflt the default to return if the coersion fails
     *
     * @return the boolean value of the object (or the specified
     * default)
     */
    public static boolean getboolean(Object value, boolean dflt) {
        if (value == null) {
            return dflt;
        }

        // Any Exception, including runtime ones, gives the default. A null value skips the
        // conversion attempt entirely.
        try {
            return getBoolean(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the boolean value of a boolean-coercible object.</p>
     *
     * @enduser.note if a Boolean object is coercible from type
     * java.lang.String by interpreting the following values:</p>
     *
     * <ul>
     *   <li>1 or true</li>
     *   <li>0 or false</li>
     * </ul>
     *
     * @param value the value to return a boolean coercation for
     *
     * @return boolean object coercion or null on no value
     *
     * @throw TypeConversionException if a coercation is not possible
     */
    public static Boolean getBoolean(Object value)
        throws TypeConversionException {
        Boolean result = null;

        if (value == null || value instanceof Boolean) {
            result = (Boolean)value;
        } else {
            // A non-Boolean value is matched by its trimmed, lower-cased string form. " TRUE " and
            // Integer 1 give TRUE, while "yes" and Integer 2 throw.
            result = (Boolean)booleanMap.get(getTrimmedString(value).toLowerCase());
            if (result == null) {
                throw new TypeConversionException("invalid boolean value: " + getString(value));
            }
        }

        return result;
    }


    public static Boolean getBoolean(Object value, Boolean dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getBoolean(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the "char" value of a character-coercible object.</p>
     *
     * @enduser.note invokes {@link #getCharacter} internally
     *
     * @param value the value itself
     *
     * @return the char value of the object
     *
     * @throw TypeConversionException if the coercation fails
     */
    public static char getchar(Object value)
        throws TypeConversionException {
        final Character result = getCharacter(value);

        // Reached only for a null value, since getCharacter returns non-null for any other value.
        if (result == null) {
            throw new TypeConversionException("getchar cannot return null as primitive type");
        }

        return result.charValue();
    }


    /**
     * <p>gets the "char" primitive value of a character-coercible
     * object or returns a default value on error.</p>
     *
     * @enduser.note invokes {@link #getCharacter} internally
     *
     * @param value the value itself
     *
     * @param dflt the default to return if the coercation fails
     *
     * @return the char value of the object (or the specified default)
     */
    public static char getchar(Object value, char dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            // Unboxing is safe here, because getCharacter never returns null for a non-null value.
            return getCharacter(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the char value of a character-coercible object.</p>
     *
     * @enduser.note if value is not a character object its string
     * value must have a length of one (1).
     *
     * @param value the value to be coerced
     *
     * @return the character object
     *
     * @throw TypeConversionException if coercation to a character
     * object is not possible
     */
    public static Character getCharacter(Object value)
        throws TypeConversionException {
        Character result = null;

        // check character case
        if (value == null || value instanceof Character) {
            result = (Character)value;
        } else {
            // The string is not trimmed, so " " gives a space and " a" throws. A number converts
            // by its text, not by a character code: Integer 7 gives '7', and Integer 65 throws
            // because "65" has two characters.
            final String string = getString(value);

            // require that strings are exactly one character
            if (string.length() != 1) {
                throw new TypeConversionException("getCharacter could not convert " +
                    "value from " + value.getClass().getName() + " to Character " +
                    "unless it is a 1 character string");
            }

            result = new Character(string.charAt(0));
        }

        return result;
    }


    public static Character getCharacter(Object value, Character dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getCharacter(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the "byte" primitive value of a byte coercible object.</p>
     *
     * @enduser.note invokes {@link #getByte} internally
     *
     * @param value the value itself
     *
     * @return the byte value of the object
     *
     * @throw TypeConversionException if the value is null or the
     * coercation fails
     */
    public static byte getbyte(Object value)
        throws TypeConversionException {
        // check if value cannot be a byte
        if (value == null) {
            throw new TypeConversionException("getbyte cannot return null as primitive type");
        }

        if (value instanceof Number) {
            // A Number is narrowed like a Java cast, so Integer 300 gives 44 and Double 1.9 gives
            // 1. The string "300" is out of range for Byte.valueOf and throws.
            return ((Number)value).byteValue();
        }

        return getByte(value).byteValue();
    }


    /**
     * <p>gets the "byte" value of a byte-coercible object.</p>
     *
     * @enduser.note invokes {@link #getByte} internally
     * 
     * @param value the object to be coerced
     *
     * @param dflt the default to return if the coercation fails
     *
     * @return the byte value of the specified object (or the default)
     */
    public static byte getbyte(Object value, byte dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getByte(value).byteValue();
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the "Byte" value of a byte-coercible object.</p>
     *
     * @enduser.note if value is not a Byte object but a
     * java.lang.Number object or if it is a java.lang.String object
     * which contains a Byte representation.
     *
     * @param value the value to be coerced
     *
     * @return the Byte object coerced from the given object
     *
     * @throw TypeConversionException if coercation is not possible
     */
    public static Byte getByte(Object value)
        throws TypeConversionException {
        Byte result = null;

        // check if we must coerce
        if (value == null || value instanceof Byte) {
            result = (Byte)value;
        } else if (value instanceof Number) {
            // simply use wrapped number
            result = new Byte(((Number)value).byteValue());
        } else {
            // the hard way
            try {
                // Numeric strings are trimmed before parsing, so " 12 " gives 12, while "1.5"
                // throws.
                result = Byte.valueOf(getTrimmedString(value));
            } catch (NumberFormatException ne) {
                throw new TypeConversionException(ne.getMessage());
            }
        }

        return result;
    }


    /**
     * @brief gets a byte object from a byte coersible object or
     * returns the specified default.
     *
     * @param value the object to coerce
     * @param dflt the default value to use on coercation errors
     *
     * @return a byte object or the default value
     */
    public static Byte getByte(Object value, Byte dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getByte(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the "short" primitive value of a short coercible object.</p>
     *
     * @enduser.note invokes {@link #getShort} internally
     *
     * @param value the value itself
     * 
     * @return the short value of the object
     *
     * @throw TypeConversionException if the value is null or the
     * coercation fails
     */
    public static short getshort(Object value)
        throws TypeConversionException {
        // check if value cannot be a short
        if (value == null) {
            throw new TypeConversionException("getshort cannot return null as primitive type");
        }

        if (value instanceof Number) {
            return ((Number)value).shortValue();
        }

        return getShort(value).shortValue();
    }


    /**
     * <p>gets the "short" value of a short-coercible object.</p>
     *
     * @enduser.note invokes {@link #getShort} internally
     * 
     * @param value the object to be coerced
     *
     * @param dflt the default to return if the coercation fails
     *
     * @return the short value of the specified object (or the default)
     */
    public static short getshort(Object value, short dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getShort(value).shortValue();
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the "Short" value of a short-coercible object.</p>
     *
     * @enduser.note if value is not a Short object but a
     * java.lang.Number object or if it is a java.lang.String object
     * which contains a Short representation.
     *
     * @param value the value to be coerced
     *
     * @return the Short object coerced from the given object
     *
     * @throw TypeConversionException if coercation is not possible
     */
    public static Short getShort(Object value)
        throws TypeConversionException {
        Short result = null;

        // check if we must coerce
        if (value == null || value instanceof Short) {
            result = (Short)value;
        } else if (value instanceof Number) {
            // simply use wrapped number
            result = new Short(((Number)value).shortValue());
        } else {
            // the hard way
            try {
                result = Short.valueOf(getTrimmedString(value));
            } catch (NumberFormatException ne) {
                throw new TypeConversionException(ne.getMessage());
            }
        }

        return result;
    }


    /**
     * <p>returns the coerced Short value from the specified object or
     * returns the default on coercation error.</p>
     * 
     * @enduser.note invokes {@link #getShort} internally.
     * 
     * @param value the object to gain a coercation value from
     *
     * @param dflt the default to return on coercation error
     *
     * @return the coerced Short value from the specified object (or
     * the default value)
     */
    public static Short getShort(Object value, Short dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getShort(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    public static int getint(Object value, int dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getInteger(value).intValue();
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * gets the "int" primitive value of an integer coercible object.</p>
     *
     * @enduser.note invokes {@link #getInteger} internally
     *
     * @param value the value itself
     *
     * @return the int value of the object
     *
     * @throw TypeConversionException if the value is null or the
     * coercation fails
     */
    public static int getint(Object value)
        throws TypeConversionException {
        // check if value cannot be an integer
        if (value == null) {
            throw new TypeConversionException("getint cannot return null as primitive type");
        }

        if (value instanceof Number) {
            // Only the low 32 bits are kept, so Long 4294967297 gives 1. Double 2.9 gives 2.
            return ((Number)value).intValue();
        }

        return getInteger(value).intValue();
    }


    /**
     * <p>gets the Integer value of an integer-coercible object.</p>
     *
     * @enduser.note if value is not an Integer object but a
     * java.lang.Number object or if it is a java.lang.String object
     * which contains an Integer representation.
     *
     * @param value the value to be coerced
     *
     * @return the Integer object coerced from the given object
     *
     * @throw TypeConversionException if coercation is not possible
     */
    public static Integer getInteger(Object value)
        throws TypeConversionException {
        Integer result = null;

        // check if we must coerce
        if (value == null || value.getClass() == Integer.class) {
            result = (Integer)value;
        } else if (value instanceof Number) {
            // simply use wrapped number
            result = new Integer(((Number)value).intValue());
        } else {
            // the hard way
            try {
                result = Integer.valueOf(getTrimmedString(value));
            } catch (NumberFormatException ne) {
                throw new TypeConversionException(ne.getMessage());
            }
        }

        return result;
    }


    /**
     * <p>returns the coerced Integer value from the specified object or
     * returns the default on coercation error.</p>
     * 
     * @enduser.note invokes {@link #getInteger} internally.
     * 
     * @param value the object to gain a coercation value from
     *
     * @param dflt the default to return on coercation error
     *
     * @return the coerced Integer value from the specified object (or
     * the default value)
     */
    public static Integer getInteger(Object value, Integer dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getInteger(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the "long" primitive value of an long coercible object.</p>
     *
     * @enduser.note invokes {@link #getLong} internally
     *
     * @param value the value itself
     * 
     * @return the long value of the object
     *
     * @throw TypeConversionException if the value is null or the
     * coercation fails
     */
    public static long getlong(Object value)
        throws TypeConversionException {
        // check if value cannot be a long
        if (value == null) {
            throw new TypeConversionException("getlong cannot return null as primitive type");
        }

        if (value instanceof Number) {
            return ((Number)value).longValue();
        }

        return getLong(value).longValue();
    }


    /**
     * <p>gets the "long" value of a long-coercible object.</p>
     *
     * @enduser.note invokes {@link #getLong} internally
     * 
     * @param value the object to be coerced
     *
     * @param dflt the default to return if the coercation fails
     *
     * @return the long value of the specified object (or the default)
     */
    public static long getlong(Object value, long dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getLong(value).longValue();
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the Long value of a long-coercible object.</p>
     *
     * @enduser.note if value is not a Long object but a
     * java.lang.Number object or if it is a java.lang.String object
     * which contains a Long representation.
     *
     * @param value the value to be coerced
     *
     * @return the Long object coerced from the given object
     *
     * @throw TypeConversionException if coercation is not possible
     */
    public static Long getLong(Object value)
        throws TypeConversionException {
        Long result = null;

        // check if we must coerce
        if (value == null || value instanceof Long) {
            result = (Long)value;
        } else if (value instanceof Number) {
            // simply use wrapped number
            result = new Long(((Number)value).longValue());
        } else {
            // the hard way
            try {
                result = Long.valueOf(getTrimmedString(value));
            } catch (NumberFormatException ne) {
                throw new TypeConversionException(ne.getMessage());
            }
        }

        return result;
    }


    /**
     * <p>returns the coerced Long value from the specified object or
     * returns the default on coercation error.</p>
     * 
     * @enduser.note invokes {@link #getLong} internally.
     * 
     * @param value the object to gain a coercation value from
     *
     * @param dflt the default to return on coercation error
     *
     * @return the coerced Long value from the specified object (or
     * the default value)
     */
    public static Long getLong(Object value, Long dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getLong(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the "float" primitive value of an float coercible object.</p>
     *
     * @enduser.note invokes {@link #getFloat} internally
     *
     * @param value the value itself
     * 
     * @return the float value of the object
     *
     * @throw TypeConversionException if the value is null or the
     * coercation fails
     */
    public static float getfloat(Object value)
        throws TypeConversionException {
        // check if value cannot be a float
        if (value == null) {
            throw new TypeConversionException("getfloat cannot return null as primitive type");
        }

        if (value instanceof Number) {
            return ((Number)value).floatValue();
        }

        return getFloat(value).floatValue();
    }


    /**
     * <p>gets the "float" value of an float-coercible object.</p>
     *
     * @enduser.note invokes {@link #getFloat} internally
     * 
     * @param value the object to be coerced
     *
     * @param dflt the default to return if the coercation fails
     *
     * @return the float value of the specified object (or the default)
     */
    public static float getfloat(Object value, float dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getFloat(value).floatValue();
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the Float value of a float-coercible object.</p>
     *
     * @enduser.note if value is not a Float object but a
     * java.lang.Number object or if it is a java.lang.String object
     * which contains a Float representation.
     *
     * @param value the value to be coerced
     *
     * @return the Float object coerced from the given object
     *
     * @throw TypeConversionException if coercation is not possible
     */
    public static Float getFloat(Object value)
        throws TypeConversionException {
        Float result = null;

        // check if we must coerce
        if (value == null || value instanceof Float) {
            result = (Float)value;
        } else if (value instanceof Number) {
            // simply use wrapped number
            result = new Float(((Number)value).floatValue());
        } else {
            // the hard way
            String string = getTrimmedString(value);

            try {
                result = Float.valueOf(string);
            } catch (NumberFormatException ne) {
                // Float.valueOf rejects "INF" and "-INF", so they are mapped here only after
                // parsing fails. The comparison is exact on the trimmed text, so "inf" and "+INF"
                // still throw.
                if (POSITIVE_INFINITY_STRING.equals(string)) {
                    result = FLOAT_POSITIVE_INFINITY;
                } else if (NEGATIVE_INFINITY_STRING.equals(string)) {
                    result = FLOAT_NEGATIVE_INFINITY;
                } else if (NOTANUMBER_STRING.equals(string)) {
                    result = FLOAT_NAN;
                } else {
                    throw new TypeConversionException(ne.getMessage());
                }
            }
        }

        return result;
    }


    /**
     * <p>returns the coerced Float value from the specified object or
     * returns the default on coercation error.</p>
     * 
     * @enduser.note invokes {@link #getFloat} internally.
     * 
     * @param value the object to gain a coercation value from
     *
     * @param dflt the default to return on coercation error
     *
     * @return the coerced Float value from the specified object (or
     * the default value)
     */
    public static Float getFloat(Object value, Float dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getFloat(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the "double" primitive value of an double coercible object.</p>
     *
     * @enduser.note invokes {@link #getDouble} internally
     *
     * @param value the value itself
     * 
     * @return the double value of the object
     *
     * @throw TypeConversionException if the value is null or the
     * coercation fails
     */
    public static double getdouble(Object value)
        throws TypeConversionException {
        // check if value cannot be a double
        if (value == null) {
            throw new TypeConversionException("getdouble cannot return null as primitive type");
        }

        if (value instanceof Number) {
            return ((Number)value).doubleValue();
        }

        return getDouble(value).doubleValue();
    }


    /**
     * <p>gets the "double" value of an double-coercible object.</p>
     *
     * @enduser.note invokes {@link #getDouble} internally
     * 
     * @param value the object to be coerced
     *
     * @param dflt the default to return if the coercation fails
     *
     * @return the double value of the specified object (or the default)
     */
    public static double getdouble(Object value, double dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getDouble(value).doubleValue();
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the Double value of a double-coercible object.</p>
     *
     * @enduser.note if value is not a Double object but a
     * java.lang.Number object or if it is a java.lang.String object
     * which contains a Double representation.
     *
     * @param value the value to be coerced
     *
     * @return the Double object coerced from the given object
     *
     * @throw TypeConversionException if coercation is not possible
     */
    public static Double getDouble(Object value)
        throws TypeConversionException {
        Double result = null;

        // check if we must coerce
        if (value == null || value instanceof Double) {
            result = (Double)value;
        } else if (value instanceof Number) {
            // simply use wrapped number
            result = new Double(((Number)value).doubleValue());
        } else {
            // the hard way
            String string = getTrimmedString(value);

            try {
                result = Double.valueOf(string);
            } catch (NumberFormatException ne) {
                // Same special strings as in getFloat, mapped to the shared Double constants.
                if (POSITIVE_INFINITY_STRING.equals(string)) {
                    result = DOUBLE_POSITIVE_INFINITY;
                } else if (NEGATIVE_INFINITY_STRING.equals(string)) {
                    result = DOUBLE_NEGATIVE_INFINITY;
                } else if (NOTANUMBER_STRING.equals(string)) {
                    result = DOUBLE_NAN;
                } else {
                    throw new TypeConversionException(ne.getMessage());
                }
            }
        }

        return result;
    }


    /**
     * <p>returns the coerced Double value from the specified object or
     * returns the default on coercation error.</p>
     * 
     * @enduser.note invokes {@link #getDouble} internally.
     * 
     * @param value the object to gain a coercation value from
     *
     * @param dflt the default to return on coercation error
     *
     * @return the coerced Double value from the specified object (or
     * the default value)
     */
    public static Double getDouble(Object value, Double dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getDouble(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the BigDecimal value of a big decimal coercible object.</p>
     *
     * @enduser.note uses String.valueOf internally to get the
     * string value of the specified object for coercion. Strips
     * eventually included leading '+' character as it is not allowed
     * by BigDecimal string constructor
     *
     * @param value the value itself
     * 
     * @return the BigDecimal value of the object
     *
     * @throw TypeConversionException if the coercation fails
     */
    public static BigDecimal getBigDecimal(Object value)
        throws TypeConversionException {
        BigDecimal result = null;

        if (value == null || value instanceof BigDecimal) {
            result = (BigDecimal)value;
        } else {
            // get string representation (strip '+')
            String string = String.valueOf(value);
            if (string.startsWith("+")) {
                string = string.substring(1);
            }

            try {
                result = new BigDecimal(string);
            } catch (NumberFormatException e) {
                throw new TypeConversionException(e.getMessage());
            }
        }

        return result;
    }


    public static BigDecimal getBigDecimal(Object value, BigDecimal dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getBigDecimal(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the BigInteger value of a big integer coercible object.</p>
     *
     * @enduser.note uses String.valueOf internally to get the
     * string value of the specified object for coercion. Strips
     * eventually included leading '+' character as it is not allowed
     * by BigInteger string constructor
     *
     * @param value the value itself
     * 
     * @return the BigInteger value of the object
     *
     * @throw TypeConversionException if the coercation fails
     */
    public static BigInteger getBigInteger(Object value)
        throws TypeConversionException {
        BigInteger result = null;

        if (value == null || value instanceof BigInteger) {
            result = (BigInteger)value;
        } else {
            // The text must have no fractional part. Double 2.0 throws because its text is "2.0",
            // while Long 2 gives 2.
            String string = String.valueOf(value);

            // handle also '+'
            if (string.startsWith("+")) {
                string = string.substring(1);
            }

            try {
                result = new BigInteger(string);
            } catch (NumberFormatException e) {
                throw new TypeConversionException(e.getMessage());
            }
        }

        return result;
    }


    public static BigInteger getBigInteger(Object value, BigInteger dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getBigInteger(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    /**
     * <p>gets the string representation of an object. 
     *
     * @param value the object itself
     *
     * @return the string representation of the object
     *
     * @throw TypeConversionException if the coercation fails
     */
    public static String getString(Object value)
        throws TypeConversionException {
        String strValue = null;
        
        // A non-string value goes through convertValue and so through the converter registered for
        // String, which by default is toString. Any failure is rethrown as TypeConversionException
        // carrying only the original message. A null value gives null.
        if (value instanceof String) {
            strValue = (String)value;
        } else if (value != null) {
            try {
                strValue = (String)convertValue(value, String.class);
            } catch (Exception e) {
                throw new TypeConversionException(e.getMessage());
            }
        }

        return strValue;
    }

    
    /**
     * <p>returns the string value of the specified object or
     * returns the default on coercation error.</p>
     * 
     * @enduser.note invokes {@link #getString} internally.
     * 
     * @param value the object to gain a coercation value from
     *
     * @param dflt the default to return on coercation error
     *
     * @return the coerced String value from the specified object (or
     * the default value)
     */
    public static String getString(Object value, String dflt) {
        if (value == null) {
            return dflt;
        }

        try {
            return getString(value);
        } catch (Exception e) {
            return dflt;
        }
    }


    public static final boolean isPrimitiveObject(Object obj) {
        return obj != null && isPrimitiveObjectClass(obj.getClass().getName());
    }


    public static final boolean isPrimitiveObjectClass(Class cls) {
        return cls != null && isPrimitiveObjectClass(cls.getName());
    }


    public static final boolean isPrimitiveObjectClass(String cls) {
        return cls != null && primitiveClasses.contains(cls);
    }


    /**
     * @brief optimized Integer method for cacheable range
     */
    public static final Integer intToInteger(int value) {
        // Values 0 to 199 return the same shared instance on every call. 200 or any negative value
        // allocates a new Integer, so identity comparison holds only inside the cached range.
        if (value >= 0 && value < integerCache.length) {
            return integerCache[value];
        }

        return new Integer(value);
    }


    /**
     * Used by the numeric and boolean getters; a null value gives null.
     */
    private final static String getTrimmedString(Object value)
        throws TypeConversionException {
        String string = getString(value);

        return (string == null ? null : string.trim());
    }


    /**
     * default converter
     */
    private static final class DefaultTypeConverter implements TypeConverter {
        /**
         * Tries these in order: the value converting itself, the target building itself from the
         * value, element-wise array conversion, and a serialization copy between same-named
         * classes. It returns null when nothing applies, and convertValue turns that into a
         * TypeConversionException.
         */
        public Object convert(Object value, Class cls)
            throws TypeConversionException {

            // check if value is ConvertibleType
            if (value instanceof ConvertibleType) {
                // A null from getValueAs lets the remaining strategies run.
                Object result = ((ConvertibleType)value).getValueAs(cls);

                if (result != null) {
                    return result;
                }
            }

            // check if target type is a ConvertibleType
            if (ConvertibleType.class.isAssignableFrom(cls)) {
                // Needs a public no-arg constructor on cls. Abstract classes, interfaces and
                // constructors that throw are skipped silently, as is a false return from
                // setValueFrom.
                try {
                    final Object result = cls.newInstance();
                    
                    if (((ConvertibleType)result).setValueFrom(value)) {
                        return result;
                    }
                } catch (Exception e) {
                }
            }

            Object result = null;
            
            // check for arrays
            if (cls.isArray() && value.getClass().isArray()) {
                final Class compType = cls.getComponentType();
                final int len = Array.getLength(value);

                result = Array.newInstance(compType, len);
                
                // Each element goes through convertValue, so one failing element aborts the whole
                // array with TypeConversionException. For example, {"1","2"} to int[] gives {1,2},
                // with the Integer results unboxed by Array.set. A null element converts to null,
                // which Array.set rejects with IllegalArgumentException for a primitive component
                // type.
                for (int i = 0; i < len; i++) {
                    final Object item = convertValue(Array.get(value, i), compType);

                    Array.set(result, i, item);
                }
            }

            // check for Serializable
            if (cls.getName().equals(value.getClass().getName()) &&
                Serializable.class.isAssignableFrom(cls) && value instanceof Serializable) {
                try {
                    result = new MarshalledObject(value).get();
                } catch (Exception e) {
                }
            }

            return result;
        }
    }

    /**
     * Pairs an interface with its converter, so getTypeConverter can match the classes that
     * implement it.
     */
    private static final class ConverterInterface {
        Class intf;
        TypeConverter converter;

        public ConverterInterface(Class intf, TypeConverter converter) {
            this.intf = intf;
            this.converter = converter;
        }
    }


    /**
     * Chains two converters so that a converter loaded from a properties file can fall back to the
     * one it replaced. converter1 is the new converter and converter2 the displaced one.
     */
    private static final class DuplexTypeConverter implements TypeConverter {
        private TypeConverter converter1;
        private TypeConverter converter2;

        public DuplexTypeConverter(TypeConverter converter1, TypeConverter converter2) {
            this.converter1 = converter1;
            this.converter2 = converter2;
        }

        public Object convert(Object value, Class cls)
            throws TypeConversionException {
            // IllegalArgumentException and its subclasses from converter1 are caught only when
            // converter2 exists. A null result from converter1 also hands the value to converter2.
            Object result = null;
            if (converter1 != null) {
                try {
                    result = converter1.convert(value, cls);
                } catch (IllegalArgumentException e) {
                    if (converter2 == null) {
                        throw e;
                    }
                }
            }

            if (result == null && converter2 != null) {
                result = converter2.convert(value, cls);
            }

            return result;
        }
    }
}
