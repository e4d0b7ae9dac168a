package com.jalmedex.capeconnect.wsdl.generator.types;

import com.jalmedex.capeconnect.wsdl.generator.WsdlUtils;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ChoiceDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.Collection11DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.CollectionDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.EnumDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ExceptionDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.HolderDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.List11DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ListDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.Map11DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.MapDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.MimeDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.Set11DataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.SetDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.SimpleContentDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ArrayDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.BuiltInDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.CCStandardCollectionDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.CCStandardDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.MimeDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.PrimitiveBuiltInDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.javabean.JavaBeanDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.reflection.ReflectionDataType;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class stores and creates all of the required DataTypes. In keeping
 * with the general XSD convention each DataType needs a unique name. This
 * class also encapsulates conflict resolution of DataType names, although
 * it should be noted that in code generation mode, if the customers java
 * code has conflicts - then we cannot do too much about it.
 *
 */
public class DataTypeFactory {

    /**
     * Module name used for logging
     */
    private static final String MODULE = "DataTypeFactory";

    /**
     * The Logger
     */
    private static final Logger logger = LogControl.getLogger(MODULE);

    // Serialization policies
    /**
     * This policy means that reflection will be used for all DataTypes
     */
    public static final int SER_POLICY_REFLECTION = 1;
    /**
     * This policy means that the DataType factory will try and use JavaBean
     * serialization where possible.
     */
    public static final int SER_POLICY_JAVABEAN = 2;
    /**
     * This policy provides reflective serialization
     * except for javabean objects which we know how to serialize.
     */
    public static final int SER_POLICY_DEFAULT = 3;

    /**
     * A global map of targetNamespace to DataTypeFactory
     */
    private static final Map instanceCache = new HashMap();

    /**
     * This map contains all defined DataTypes, keyed by their Java class.
     */
    private final Map classCache = new HashMap();

    /**
     * This map contains all defined DataTypes, keyed by their schema name.
     */
    private final Map schemaNameCache = new HashMap();

    /**
     * This map contains all external DataType conflicts, keyed by
     * their schema name. The value being the
     * DataType the conflict relates to.
     */
    private final Map conflicts = new HashMap();

    /**
     * Every DataTypeFactory is associated with exactly one targetNamespace.
     */
    private final String targetNamespace;

    /**
     * The serialization policy being used
     */
    private final int serializationPolicy;

    /**
     * The predefined DataTypes, keyed by Java class name
     */
    private final Map schemaTypes;

    // Namespaces
    private static final String S2001 = "http://www.w3.org/2001/XMLSchema";
    private static final String CC_TYPES = "http://schemas.capescience.com/ext-types/jalmedex-types.xsd";
    private static final String CC_COL_TYPES = "http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd";
    private static final String CC_JAVA_COL_TYPES = "http://schemas.capescience.com/ext-types/jalmedex-java-collection-types.xsd";

    // Lazily loaded classes used in the static mappings.
    static Class calendarClass;
    static Class dateTimeClass;
    static Class dateClass;
    static Class voidClass;
    static Class objectClass;
    static Class stringClass;
    static Class booleanClass;
    static Class floatClass;
    static Class doubleClass;
    static Class bigDecimalClass;
    static Class bigIntegerClass;
    static Class longClass;
    static Class integerClass;
    static Class shortClass;
    static Class byteClass;
    static Class sqlDateClass;
    static Class ccDateClass;
    static Class sqlTimeClass;
    static Class ccTimeClass;
    static Class gDayClass;
    static Class gMonthClass;
    static Class gMonthDayClass;
    static Class gYearClass;
    static Class gYearMonthClass;
    static Class hexBinaryClass;
    static Class base64BinaryClass;
    static Class byteArrayClass;
    static Class byteObjectArrayClass;
    static Class durationClass;
    static Class urlClass;
    static Class characterClass;
    static Class inetAddressClass;
    static Class mapEntryClass;
    static Class sunMapEntryClass;
    static Class listClass;
    static Class sunListClass;
    static Class mapClass;
    static Class sunMapClass;
    static Class setClass;
    static Class sunSetClass;
    static Class propertiesClass;
    static Class collectionClass;
    static Class sunCollectionClass;

    /**
     * This map maps interface DataTypes to an implementing class
     */
    private static final Map interfaceMap = new HashMap();
    static {
        // Calendar and Date subclasses are mapped to the DateTime class. checkCaches uses this map
        // only after all other lookups fail.
        interfaceMap.put(calendarClass == null ?
                (calendarClass = loadClass("java.util.Calendar")) :
                calendarClass,
            dateTimeClass == null ?
                (dateTimeClass = loadClass("com.jalmedex.xml.schema.types.DateTime")) :
                dateTimeClass);
        interfaceMap.put(dateClass == null ?
                (dateClass = loadClass("java.util.Date")) :
                dateClass,
            dateTimeClass == null ?
                (dateTimeClass = loadClass("com.jalmedex.xml.schema.types.DateTime")) :
                dateTimeClass);
    }

    /**
     * Cache of DataTypes already resolved, keyed by Java class name.
     */
    private final Map lookupCache = new HashMap();

    /**
     * A list of DataTypeIdentifiers that are used to dynamically identify
     * DataTypes by name convention
     */
    private static final List identifierList;

    static {
        // The capacity of 10 is only an initial size; the list grows to fourteen identifiers when
        // all of them load.
        identifierList = new ArrayList(10);
        // the identifiers must be added in the specific correct order !
        identifierList.add(new MapDataTypeIdentifier());
        // Map, List and Set are tried before the general Collection identifier, so a class
        // matching more than one takes the more specific mapping.
        identifierList.add(new ListDataTypeIdentifier());
        identifierList.add(new SetDataTypeIdentifier());
        // the 1.2 jsr Collection must come after Map/List/Set here
        identifierList.add(new CollectionDataTypeIdentifier());
        identifierList.add(new ExceptionDataTypeIdentifier());
        identifierList.add(new MimeDataTypeIdentifier());
        identifierList.add(new HolderDataTypeIdentifier());
        identifierList.add(new EnumDataTypeIdentifier());
        identifierList.add(new ChoiceDataTypeIdentifier());
        identifierList.add(new SimpleContentDataTypeIdentifier());
        // the JDK 1.1 collection identifiers come last; failures to load them are ignored
        try {
            // Throwable is caught for the whole group. If one of these constructors fails, the
            // ones before it stay in the list and the ones after it are skipped.
            identifierList.add(new Map11DataTypeIdentifier());
            identifierList.add(new List11DataTypeIdentifier());
            identifierList.add(new Set11DataTypeIdentifier());
            identifierList.add(new Collection11DataTypeIdentifier());
        } catch (Throwable t) {}
    }

    /**
     * This root DataType represents the anyType XSD type
     */
    public static final DataType anyType = new BuiltInDataType(S2001, "anyType", objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass);
    /**
     * This root DataType represents the anySimpleType XSD type
     */
    public static final DataType anySimpleType = new BuiltInDataType(S2001, "anySimpleType", objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass, anyType);

    /**
     * This root DataType represents the string XSD type
     */
    public static final DataType stringtype = new BuiltInDataType(S2001, "string", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, anySimpleType);

    /**
     * The unmodifiable default mappings for the 2001 XML Schema namespace,
     * keyed by Java class name.
     */
    public static final Map schemaTypes2001;
    static {
        Map tmpCache = new HashMap();
        // anyType maps to Object
        tmpCache.put((objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass).getName(),
            new BuiltInDataType(S2001, "anyType",
                objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass));
        // string maps to String
        tmpCache.put((stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName(),
            stringtype);

        // boolean maps to Boolean
        DataType tmp = new BuiltInDataType(S2001, "boolean",
                booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass,
                anySimpleType);
        // The same lazy-load-or-reuse expression fills each static Class field on first use. Later
        // reads return the same Class instead of calling loadClass again.
        tmpCache.put((booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).getName(),
            tmp);
        // the primitive boolean maps to the primitive scala of boolean
        tmpCache.put(boolean.class.getName(),
            new PrimitiveBuiltInDataType(boolean.class, (DataType) tmpCache.get((booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).getName())));

        // float maps to Float
        tmp = new BuiltInDataType(S2001, "float",
                floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass,
                anySimpleType);
        tmpCache.put((floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass).getName(),
            tmp);
        // the primitive float maps to the primitive scala of float
        tmpCache.put(float.class.getName(),
            new PrimitiveBuiltInDataType(float.class, (DataType) tmpCache.get((floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass).getName())));

        // double maps to Double
        tmp = new BuiltInDataType(S2001, "double",
                doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass,
                anySimpleType);
        tmpCache.put((doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass).getName(),
            tmp);
        // the primitive double maps to the primitive scala of double
        tmpCache.put(double.class.getName(),
            new PrimitiveBuiltInDataType(double.class, (DataType) tmpCache.get((doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass).getName())));

        // decimal maps to BigDecimal
        tmp = new BuiltInDataType(S2001, "decimal",
                bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass,
                anySimpleType);
        tmpCache.put((bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass).getName(),
            tmp);
        // integer maps to BigInteger
        tmp = new BuiltInDataType(S2001, "integer",
                bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass,
                (DataType) tmpCache.get((bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass).getName())); // we are subtype of decimal
        tmpCache.put((bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass).getName(),
            tmp);
        // long maps to Long
        tmp = new BuiltInDataType(S2001, "long",
                longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass,
                (DataType) tmpCache.get((bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass).getName())); // we are subtype of integer
        tmpCache.put((longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).getName(),
            tmp);
        // the primitive long maps to the primitive scala of long
        tmpCache.put(long.class.getName(),
            new PrimitiveBuiltInDataType(long.class, (DataType) tmpCache.get((longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).getName())));

        // int maps to Integer
        tmp = new BuiltInDataType(S2001, "int",
                integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass,
                (DataType) tmpCache.get((longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).getName())); // we are subtype of long
        tmpCache.put((integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).getName(),
            tmp);
        // the primitive int maps to the primitive scala of int
        tmpCache.put(int.class.getName(),
            new PrimitiveBuiltInDataType(int.class,
                (DataType) tmpCache.get((integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).getName())));

        // short maps to Short
        tmp = new BuiltInDataType(S2001, "short",
                shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass,
                (DataType) tmpCache.get((integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).getName())); // we are subtype of int
        tmpCache.put((shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).getName(),
            tmp);
        // the primitive short maps to the primitive scala of short
        tmpCache.put(short.class.getName(),
            new PrimitiveBuiltInDataType(short.class,
                (DataType) tmpCache.get((shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).getName())));
        // byte maps to Byte
        tmp = new BuiltInDataType(S2001, "byte",
                byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass,
                (DataType) tmpCache.get((shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).getName())); // we are subtype of short
        tmpCache.put((byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass).getName(),
            tmp);
        // the primitive byte maps to the primitive scala of byte
        tmpCache.put(byte.class.getName(),
            new PrimitiveBuiltInDataType(byte.class,
                (DataType) tmpCache.get((byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass).getName())));

        // dateTime maps to java.util.Date
        tmp = new BuiltInDataType(S2001, "dateTime",
                dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass,
                anySimpleType);
        tmpCache.put((dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass).getName(),
            tmp);
        // Two Java classes map to "dateTime" through two separate DataType instances with the same
        // schema name. The same holds for "date" and "time" below.
        tmp = new BuiltInDataType(S2001, "dateTime",
                dateTimeClass == null ? (dateTimeClass = loadClass("com.jalmedex.xml.schema.types.DateTime")) : dateTimeClass,
                anySimpleType);
        tmpCache.put((dateTimeClass == null ? (dateTimeClass = loadClass("com.jalmedex.xml.schema.types.DateTime")) : dateTimeClass).getName(),
            tmp);
        // date maps to java.sql.Date
        tmp = new BuiltInDataType(S2001, "date",
                sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass,
                anySimpleType);
        tmpCache.put((sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass).getName(),
            tmp);
        tmp = new BuiltInDataType(S2001, "date",
                ccDateClass == null ? (ccDateClass = loadClass("com.jalmedex.xml.schema.types.CCDate")) : ccDateClass,
                anySimpleType);
        tmpCache.put((ccDateClass == null ? (ccDateClass = loadClass("com.jalmedex.xml.schema.types.CCDate")) : ccDateClass).getName(),
            tmp);
        // time maps to java.sql.Time
        tmp = new BuiltInDataType(S2001, "time",
                sqlTimeClass == null ? (sqlTimeClass = loadClass("java.sql.Time")) : sqlTimeClass,
                anySimpleType);
        tmpCache.put((sqlTimeClass == null ? (sqlTimeClass = loadClass("java.sql.Time")) : sqlTimeClass).getName(),
            tmp);
        tmp = new BuiltInDataType(S2001, "time",
                ccTimeClass == null ? (ccTimeClass = loadClass("com.jalmedex.xml.schema.types.CCTime")) : ccTimeClass,
                anySimpleType);
        tmpCache.put((ccTimeClass == null ? (ccTimeClass = loadClass("com.jalmedex.xml.schema.types.CCTime")) : ccTimeClass).getName(),
            tmp);
        // gDay maps to com.jalmedex.xml.schema.types.GDay
        tmp = new BuiltInDataType(S2001, "gDay",
                gDayClass == null ? (gDayClass = loadClass("com.jalmedex.xml.schema.types.GDay")) : gDayClass,
                anySimpleType);
        tmpCache.put((gDayClass == null ? (gDayClass = loadClass("com.jalmedex.xml.schema.types.GDay")) : gDayClass).getName(),
            tmp);
        // gMonth maps to com.jalmedex.xml.schema.types.GMonth
        tmp = new BuiltInDataType(S2001, "gMonth",
                gMonthClass == null ? (gMonthClass = loadClass("com.jalmedex.xml.schema.types.GMonth")) : gMonthClass,
                anySimpleType);
        tmpCache.put((gMonthClass == null ? (gMonthClass = loadClass("com.jalmedex.xml.schema.types.GMonth")) : gMonthClass).getName(),
            tmp);
        // gMonthDay maps to com.jalmedex.xml.schema.types.GMonthDay
        tmp = new BuiltInDataType(S2001, "gMonthDay",
                gMonthDayClass == null ? (gMonthDayClass = loadClass("com.jalmedex.xml.schema.types.GMonthDay")) : gMonthDayClass,
                anySimpleType);
        tmpCache.put((gMonthDayClass == null ? (gMonthDayClass = loadClass("com.jalmedex.xml.schema.types.GMonthDay")) : gMonthDayClass).getName(),
            tmp);
        // gYear maps to com.jalmedex.xml.schema.types.GYear
        tmp = new BuiltInDataType(S2001, "gYear",
                gYearClass == null ? (gYearClass = loadClass("com.jalmedex.xml.schema.types.GYear")) : gYearClass,
                anySimpleType);
        tmpCache.put((gYearClass == null ? (gYearClass = loadClass("com.jalmedex.xml.schema.types.GYear")) : gYearClass).getName(),
            tmp);
        // gYearMonth maps to com.jalmedex.xml.schema.types.GYearMonth
        tmp = new BuiltInDataType(S2001, "gYearMonth",
                gYearMonthClass == null ? (gYearMonthClass = loadClass("com.jalmedex.xml.schema.types.GYearMonth")) : gYearMonthClass,
                anySimpleType);
        tmpCache.put((gYearMonthClass == null ? (gYearMonthClass = loadClass("com.jalmedex.xml.schema.types.GYearMonth")) : gYearMonthClass).getName(),
            tmp);
        // hexBinary maps to com.jalmedex.xml.schema.types.HexBinary
        tmp = new BuiltInDataType(S2001, "hexBinary",
                hexBinaryClass == null ? (hexBinaryClass = loadClass("com.jalmedex.xml.schema.types.HexBinary")) : hexBinaryClass,
                anySimpleType);
        tmpCache.put((hexBinaryClass == null ? (hexBinaryClass = loadClass("com.jalmedex.xml.schema.types.HexBinary")) : hexBinaryClass).getName(),
            tmp);
        // base64Binary maps to com.jalmedex.xml.schema.types.Base64Binary
        DataType base64Type =
                new BuiltInDataType(S2001, "base64Binary",
                    base64BinaryClass == null ? (base64BinaryClass = loadClass("com.jalmedex.xml.schema.types.Base64Binary")) : base64BinaryClass,
                    anySimpleType);
        tmpCache.put((base64BinaryClass == null ? (base64BinaryClass = loadClass("com.jalmedex.xml.schema.types.Base64Binary")) : base64BinaryClass).getName(),
            base64Type);
        // "[B" and "[Ljava.lang.Byte;" are the JVM names of byte[] and Byte[]. Both, like
        // Base64Binary, share one base64Binary DataType instance.
        tmpCache.put((byteArrayClass == null ? (byteArrayClass = loadClass("[B")) : byteArrayClass).getName(),
            base64Type);
        tmpCache.put((byteObjectArrayClass == null ? (byteObjectArrayClass = loadClass("[Ljava.lang.Byte;")) : byteObjectArrayClass).getName(),
            base64Type);

        // Attachment support
        tmpCache.put(MimeDataType.INPUT_STREAM.getJavaType().getName(),
            MimeDataType.INPUT_STREAM);
        tmpCache.put(MimeDataType.DATA_SOURCE.getJavaType().getName(),
            MimeDataType.DATA_SOURCE);
        tmpCache.put(MimeDataType.DATA_HANDLER.getJavaType().getName(),
            MimeDataType.DATA_HANDLER);
        tmpCache.put(MimeDataType.BYTE_ARRAY.getJavaType().getName(),
            MimeDataType.BYTE_ARRAY);
        tmpCache.put(MimeDataType.BASE64.getJavaType().getName(),
            MimeDataType.BASE64);
        tmpCache.put(MimeDataType.HEX.getJavaType().getName(),
            MimeDataType.HEX);
        tmpCache.put(MimeDataType.ELEMENT.getJavaType().getName(),
            MimeDataType.ELEMENT);
        tmpCache.put(MimeDataType.DOCUMENT.getJavaType().getName(),
            MimeDataType.DOCUMENT);
        tmpCache.put(MimeDataType.SOURCE.getJavaType().getName(),
            MimeDataType.SOURCE);
        tmpCache.put(MimeDataType.IMAGE.getJavaType().getName(),
            MimeDataType.IMAGE);
        tmpCache.put(MimeDataType.MULTIPART.getJavaType().getName(),
            MimeDataType.MULTIPART);

        // duration maps to com.jalmedex.xml.schema.types.Duration
        tmp = new BuiltInDataType(S2001, "duration",
                durationClass == null ? (durationClass = loadClass("com.jalmedex.xml.schema.types.Duration")) : durationClass,
                anySimpleType);
        tmpCache.put((durationClass == null ? (durationClass = loadClass("com.jalmedex.xml.schema.types.Duration")) : durationClass).getName(),
            tmp);

        // anyURI maps to URL
        tmp = new BuiltInDataType(S2001, "anyURI",
                urlClass == null ? (urlClass = loadClass("java.net.URL")) : urlClass,
                anySimpleType);
        tmpCache.put((urlClass == null ? (urlClass = loadClass("java.net.URL")) : urlClass).getName(),
            tmp);

        // final wrap up of map
        schemaTypes2001 = Collections.unmodifiableMap(tmpCache);
    }

    // Define the JalmeDex named and public types
    public static final Map jalmedexTypes;

    static {
        Map tmpCache = new HashMap();

        // char maps to Character
        DataType tmp =
                new CCStandardDataType(CC_TYPES, "char",
                    characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass,
                    anySimpleType, true);
        tmpCache.put((characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass).getName(),
            tmp);
        // the primitive char maps to the primitive scala of char
        tmpCache.put(char.class.getName(),
            new PrimitiveBuiltInDataType(char.class,
                (DataType) tmpCache.get((characterClass == null ?
                    (characterClass = loadClass("java.lang.Character"))
                        : characterClass).getName())));

        // InetAddress maps to InetAddress
        tmp =
                new CCStandardDataType(CC_TYPES, "InetAddress",
                inetAddressClass == null ? (inetAddressClass = loadClass("java.net.InetAddress")) : inetAddressClass);
        tmpCache.put((inetAddressClass == null ? (inetAddressClass = loadClass("java.net.InetAddress")) : inetAddressClass).getName(),
            tmp);

        jalmedexTypes = Collections.unmodifiableMap(tmpCache);
    }

    // Define the JalmeDex public collection types
    public static final Map jalmedexCollectionTypes;

    static {
        Map tmpCache = new HashMap();

        // Map.Entry maps to KeyValuePair
        DataType tmp =
                new CCStandardCollectionDataType(CC_COL_TYPES, "KeyValuePair",
                    mapEntryClass == null ? (mapEntryClass = loadClass("java.util.Map$Entry")) : mapEntryClass);
        tmpCache.put((mapEntryClass == null ? (mapEntryClass = loadClass("java.util.Map$Entry")) : mapEntryClass).getName(),
            tmp);

        // SUN  Map.Entry maps to KeyValuePair
        tmp =
                new CCStandardCollectionDataType(CC_COL_TYPES, "KeyValuePair",
                    sunMapEntryClass == null ? (sunMapEntryClass = loadClass("com.sun.java.util.collections.Map$Entry")) : sunMapEntryClass);
        // These collection classes are loaded during class initialization. A NoClassDefFoundError
        // from loadClass here stops DataTypeFactory from initializing.
        tmpCache.put((sunMapEntryClass == null ? (sunMapEntryClass = loadClass("com.sun.java.util.collections.Map$Entry")) : sunMapEntryClass).getName(),
            tmp);

        // List maps to List
        DataType listDT =
            new CCStandardCollectionDataType(CC_COL_TYPES, "List",
            listClass == null ? (listClass = loadClass("java.util.List")) : listClass);
        tmpCache.put((listClass == null ? (listClass = loadClass("java.util.List")) : listClass).getName(),
            listDT);

        // SUN List maps to List
        DataType sunListDT =
            new CCStandardCollectionDataType(CC_COL_TYPES, "List",
                sunListClass == null ? (sunListClass = loadClass("com.sun.java.util.collections.List")) : sunListClass);
        tmpCache.put((sunListClass == null ? (sunListClass = loadClass("com.sun.java.util.collections.List")) : sunListClass).getName(),
            sunListDT);

        // Map maps to Map
        tmp =
                new CCStandardCollectionDataType(CC_COL_TYPES, "Map",
                    mapClass == null ? (mapClass = loadClass("java.util.Map")) : mapClass);
        tmpCache.put((mapClass == null ? (mapClass = loadClass("java.util.Map")) : mapClass).getName(),
            tmp);

        // SUN Map maps to Map
        tmp =
                new CCStandardCollectionDataType(CC_COL_TYPES, "Map",
                sunMapClass == null ? (sunMapClass = loadClass("com.sun.java.util.collections.Map")) : sunMapClass);
        tmpCache.put((sunMapClass == null ? (sunMapClass = loadClass("com.sun.java.util.collections.Map")) : sunMapClass).getName(),
            tmp);

        // Set maps to Set
        tmp =
                new CCStandardCollectionDataType(CC_COL_TYPES, "Set",
                    setClass == null ? (setClass = loadClass("java.util.Set")) : setClass);
        tmpCache.put((setClass == null ? (setClass = loadClass("java.util.Set")) : setClass).getName(),
            tmp);
        // SUN Set maps to Set
        tmp =
                new CCStandardCollectionDataType(CC_COL_TYPES, "Set",
                    sunSetClass == null ? (sunSetClass = loadClass("com.sun.java.util.collections.Set")) : sunSetClass);
        tmpCache.put((sunSetClass == null ? (sunSetClass = loadClass("com.sun.java.util.collections.Set")) : sunSetClass).getName(),
            tmp);

        // Properties maps to PropertyList
        tmp =
                new CCStandardCollectionDataType(CC_COL_TYPES, "PropertyList",
                    propertiesClass == null ? (propertiesClass = loadClass("java.util.Properties")) : propertiesClass);
        tmpCache.put((propertiesClass == null ? (propertiesClass = loadClass("java.util.Properties")) : propertiesClass).getName(),
            tmp);

        // 1.2 Collection maps to List
        tmpCache.put((collectionClass == null ? (collectionClass = loadClass("java.util.Collection")) : collectionClass).getName(),
            listDT);
        // SUN 1.2 Collection maps to SUN List
        tmpCache.put((sunCollectionClass == null ? (sunCollectionClass = loadClass("com.sun.java.util.collections.Collection")) : sunCollectionClass).getName(),
            sunListDT);

        jalmedexCollectionTypes = Collections.unmodifiableMap(tmpCache);
    }

    /**
     * This unmodifiable map contains the default DataTypes: the XSD types,
     * the JalmeDex types and the JalmeDex collection types.
     *
     * The key is the java Class.getName() and the value is the DataType
     * representing the mapping. The DataType instances are shared with
     * every DataTypeFactory that uses the default mappings.
     */
    public static final Map DEFAULT_TYPEMAP;

    static {
        // Define the default mappings
        int size = schemaTypes2001.size() + jalmedexTypes.size() + jalmedexCollectionTypes.size();
        Map _tmpCache = new HashMap(size);
        // Keys are Java class names. If the same name appears in more than one map, the later
        // putAll wins: collection types over JalmeDex types over XML Schema types.
        _tmpCache.putAll(schemaTypes2001);
        _tmpCache.putAll(jalmedexTypes);
        _tmpCache.putAll(jalmedexCollectionTypes);
        // final wrap up of map
        DEFAULT_TYPEMAP = Collections.unmodifiableMap(_tmpCache);
    }

    /**
     * Constructs a Factory instance for the given targetNamespace
     * @param targetNamespace the targetNamespace
     * @param schemaTypes the predefined types, or null for the defaults
     * @param serializationPolicy the serialization policy to apply
     */
    private DataTypeFactory(String targetNamespace, Map schemaTypes, int serializationPolicy) {
        this.targetNamespace = targetNamespace;
        // A caller-supplied map is used as-is, without the defaults merged in, and it is shared
        // rather than copied.
        this.schemaTypes = schemaTypes == null ? DEFAULT_TYPEMAP : schemaTypes;
        this.serializationPolicy = serializationPolicy;
    }

    /**
     * Returns the targetNamespace of this Factory instance.
     * @return the targetNamespace of this Factory instance.
     */
    public String getTargetNamespace() {
        return targetNamespace;
    }

    /**
     * Returns the DataType for the given Java class.
     * @param cls the java Class.
     * @return the DataType for the given Java class.
     */
    public DataType getTypeByClass(Class cls) {
        // shortcuts first
        if (cls == null
                || cls == void.class
                || cls == (voidClass == null ? (voidClass = loadClass("java.lang.Void")) : voidClass))
            return null;

        String className = cls.getName();
        // The lookup cache is keyed by class name. It holds only successful lookups, so unresolved
        // classes are searched again on every call.
        DataType result = (DataType) lookupCache.get(className);
        if (result == null) {
            // if its builtin, just return the typemap entry
            result = checkCaches(cls);
        }
        if (result == null) {
            // not in any cache registered so far
            String schemaName = null;
            DataType compType = null;
            if (cls.isArray()) {
                Class clsCompType = cls.getComponentType();
                compType = getTypeByClass(clsCompType);
                // The component type is resolved first, recursively, so multi-dimensional arrays
                // build from the innermost type out. A component whose schema name is "Foo" gives
                // "ArrayOfFoo".
                schemaName = "ArrayOf" + compType.getSchemaName();
                // primitive arrays are handled separately from non-primitive arrays
                if (clsCompType.isPrimitive())
                    result = getPrimitiveArray(cls, compType);
                else {
                    // An existing entry with this array name is reused only when the component
                    // type reports isDefined(). It is then also stored under this array class.
                    if (compType.isDefined()) {
                        // the result may exist in the schemaNameCache but not
                        // in the classCache - if so, add it to the classCache
                        result = (DataType) schemaNameCache.get(schemaName);
                        if (result != null)
                            classCache.put(cls, result);
                    }
                }
                if (result == null) {
                    result = new ArrayDataType(getTargetNamespace(), schemaName, cls, null, compType, false);

                    // register/(re)store it
                    addDataType(result);
                }
            } else
                schemaName = lastNamePart(className);

            // Only non-array classes reach this point, because the array branch above always
            // leaves result set. compType is therefore null here.
            if (result == null) {
                switch (serializationPolicy) {
                    case SER_POLICY_REFLECTION:
                        // more generic
                        result = new ReflectionDataType(targetNamespace,
                                schemaName,
                                cls,
                                false);
                        break;
                    case SER_POLICY_JAVABEAN:
                        result = new JavaBeanDataType(targetNamespace,
                                schemaName,
                                cls,
                                null,
                                true,
                                false,
                                compType); // compType will be null if not an array
                        break;
                    case SER_POLICY_DEFAULT:
                    // Any policy value other than 1 or 2 gets the default behaviour: JavaBean
                    // serialization when WsdlUtils.isJavaBean accepts the class, reflection
                    // otherwise.
                    default:
                        if (WsdlUtils.isJavaBean(cls))
                            result = new JavaBeanDataType(targetNamespace,
                                    schemaName,
                                    cls,
                                    false);
                        else
                            result = new ReflectionDataType(targetNamespace,
                                    schemaName,
                                    cls,
                                    false);
                        break;
                }

                // register/(re)store it
                addDataType(result);
            }
        }

        return result;
    }

    /**
     * Checks all of the various caches for the existence of a DataType for
     * the given Class.
     */
    protected DataType checkCaches(Class cls) {
        String className = cls.getName();
        DataType result = (DataType) classCache.get(cls);

        // Then check the predefined type map
        if (result == null && schemaTypes != null) {
            result = (DataType) schemaTypes.get(className);
        }

        // Now check using the DataTypeIdentifiers
        if (result == null && identifierList != null) {
            // Identifiers are tried in list order and the first non-null mapping wins. Reordering
            // identifierList changes which DataType a class gets.
            String schemaName = lastNamePart(className);
            DataTypeIdentifier id;
            int size = identifierList.size();
            for (int i = 0; result == null && i < size; i++) {
                id = (DataTypeIdentifier) identifierList.get(i);
                result = id.mapType(schemaName, this, cls);
            }

            // finally (try to) store it
            if (result != null)
                addDataType(result);
        }

        // Now check whether the class is assignable to one of the
        // mapped interfaces or classes in the interfaceMap, and if so
        // use the DataType of the implementing class
        if (result == null && interfaceMap != null) {
            Iterator iter = interfaceMap.keySet().iterator();
            Class intClass;
            while (iter.hasNext()) {
                intClass = (Class) iter.next();
                // Only classes not found in the earlier caches reach this point. java.util.Date
                // itself is in the predefined map, so this branch serves other Calendar or Date
                // subclasses, which all take the DateTime DataType. Both keys map to the same
                // value, so HashMap iteration order does not affect the result.
                if (intClass.isAssignableFrom(cls)) {
                    // The result is cached only in lookupCache under this class name. It is
                    // registered in the other maps under the implementing class.
                    result = getTypeByClass((Class) interfaceMap.get(intClass));
                    break;
                }
            }
        }

        // ok, add it to the lookupcache if so
        if (result != null)
            lookupCache.put(className, result);

        return result;
    }

    /**
     * For some primitive array type, checks if its already in its
     * schemaNames cache (i.e. defined) or not, if not registers it.
     * @param cls the java Array class
     * @param compType the DataType for the component type
     * @return a DataType
     */
    protected DataType getPrimitiveArray(Class cls, DataType compType) {
        String name = "ArrayOf" + compType.getSchemaName();
        // check if defined, if so, return that
        DataType result = (DataType) schemaNameCache.get(name);
        if (result == null) {
            // Used when no "ArrayOf" type is registered yet; the array then takes the DataType
            // resolved for the class returned by TypeUtils.primtiveToObjectClass.
            Class objClass = TypeUtils.primtiveToObjectClass(cls);
            result = getTypeByClass(objClass);
        }
        // The primitive array class is cached whatever was found, so a second lookup of the same
        // class stops at classCache.
        classCache.put(cls, result); // Register it in the cache nevertheless

        return result;
    }

    /**
     * Given a DataType whose name is already taken, try different
     * package namespaces to resolve the conflict and get a unique name.
     *
     * @param aDataType the DataType to be renamed
     * @return the conflicting DataTypes that need to be re-added
     */
    private List resolveNameConflict(DataType aDataType) {
        String origName = aDataType.getSchemaName();
        String className = aDataType.getJavaType().getName();
        if (logger.isDebugEnabled())
            logger.debug("resolving name conflict for "
                    + origName
                    + " (className="
                    + className
                    + ")");

        /*
         * If we have two with the same name, try expanding the name with
         * more of the package name. eg if trying to name "Parameter" in
         *
         *     com.example.usergroup.Parameter
         *     org.example.entity.Parameter
         *
         * then try:
         *
         *     UsergroupParameter
         *     EntityParameter
         */
        List _result = new ArrayList();
        String schemaName = null;
        // First (safe-fall-through) lets register the existing one if there is one
        if (schemaNameCache.get(origName) != null)
            _result.add((DataType) schemaNameCache.get(origName));
        try {
            // Each pass prefixes one more package part. The loop ends only by setting a free name
            // or by the ArrayIndexOutOfBoundsException from qualifyName once count reaches the
            // token count. Example: the second of com.example.usergroup.Parameter and
            // org.example.entity.Parameter gets "EntityParameter" at i = 1.
            for (int i = 1; true; i++) {
                schemaName = qualifyName(className, i);
                DataType _conflictingType = (DataType) schemaNameCache.get(schemaName);
                if (_conflictingType != null)
                    _result.add(_conflictingType);
                // dont add duplicates to the conflicts list
                boolean _isInPastConflicts = conflicts.get(schemaName) != null;
                // A candidate is accepted only if it is neither registered nor recorded as a past
                // conflict. A name released by a renamed type therefore stays blocked for later
                // types.
                if (!_isInPastConflicts
                        && _conflictingType == null) {
                    // we didnt find it in the Map or in the conflict, so must be safe
                    aDataType.setSchemaName(schemaName);
                    break;
                } else if (!_isInPastConflicts)
                    // if not found, lets add it to the list of known conflicts
                    conflicts.put(schemaName, aDataType);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Okay so ran out of package names. Okay, if not
            // in schemaNames then just add it as-is.
            schemaName = origName;
            // If the original name is free at this point, the type keeps its original name
            // unchanged. Otherwise digits are appended: "Parameter1", "Parameter2", and so on,
            // skipping any that are registered or listed as conflicts.
            if (schemaNameCache.get(schemaName) != null) {
                // ensure it is unique within the target namespace
                // by adding a number to the end and incrementing till we win
                for (int i = 1; true; i++) {
                    schemaName = origName + i;
                    if (schemaNameCache.get(schemaName) == null
                            && conflicts.get(schemaName) == null) {
                        aDataType.setSchemaName(schemaName);
                        break;
                    }
                }
            }

        }

        return _result;
    }

    /**
     * Adds a new DataType to the cache structures.
     * This _always_ forces overwrites of existng references.
     * @param type a newly constructed DataType
     */
    public void addDataType(DataType type) {
        // Check if this name has been custom-made already
        if (type.isDefined())
            return;

        // Types whose isDefined() returns true are returned early and never stored in either
        // cache.
        String schemaName = type.getSchemaName();
        // This string is used for storing it in the conflict list
        String origName = schemaName;
        // The list of any conflicting types
        List _conflictingTypes = Collections.EMPTY_LIST;
        // check to see if the conflict has been done before
        // or just remember it
        DataType fromCache = (DataType) schemaNameCache.get(schemaName);
        DataType conflict = (DataType) conflicts.get(schemaName);
        // A name clash is either another type registered under this name or a name recorded
        // earlier as a conflict for a different type. Re-adding the same instance is not a clash.
        if ((fromCache != null && fromCache != type)
                || (conflict != null && conflict != type)) {
            // The list of conflicting types
            _conflictingTypes = resolveNameConflict(type);
            // remember the original showing as a duplicate for others
            // do it here because this may happen recursively
            conflicts.put(origName, type);
            // Recording the original name before the cache updates below means that every later
            // type asking for this name is sent through resolution. This applies to the recursive
            // re-adds at the end of this method as well.
            schemaName = type.getSchemaName();
        }

        Class cls = type.getJavaType();

        // first has the schemaName changed since?
        DataType oldType;
        // These two removals keep schemaNameCache and classCache one-to-one. Any type holding the
        // new name, and any type previously stored for this Java class, is dropped from both maps
        // before this type is stored.
        oldType = (DataType) schemaNameCache.remove(schemaName);
        if (oldType != null)
            classCache.remove(oldType.getJavaType());

        // is it used elsewhere for a different type ?
        oldType = (DataType) classCache.remove(cls);
        if (oldType != null)
            schemaNameCache.remove(oldType.getSchemaName());

        // finally,put it back into both maps consistently
        schemaNameCache.put(schemaName, type);
        classCache.put(cls, type);

        // check for type definition conflicts
        // these types must be re-added as well (recursively)
        Iterator _iterator = _conflictingTypes.iterator();
        // Each conflicting type is unregistered under its current name and added again. Because
        // its name is now listed in conflicts, it goes through resolveNameConflict and gets a
        // qualified name. This can recurse.
        while (_iterator.hasNext()) {
            DataType _conflictingDataType = (DataType) _iterator.next();
            // Remove the old entry from the schemaNames
            // as it may still be there !
            schemaNameCache.remove(_conflictingDataType.getSchemaName());
            // The recursive add may itself rename further types, so the caches settle only after
            // the whole chain has been re-added.
            addDataType(_conflictingDataType);
        }
    }

    /**
     * Returns an unmodifiable collection of the DataTypes currently defined
     * in this factory, including all types reachable from them.
     */
    public Collection getDefinedTypes() {
        // Starting at -1 guarantees at least one pass, so seen is never null on return.
        // Enumerating types can call back into getTypeByClass and register new types. The loop
        // repeats until a full pass leaves the cache size unchanged.
        int oldSize = -1;
        int size = schemaNameCache.size();
        Map seen = null;
        // this loop is required as when we are enumerating the
        // ArrayDataTypes in the first iteration, later types
        // may be generated ad-hoc
        while (size != oldSize) {
            oldSize = size;
            seen = new HashMap();
            // must solve concurrent mod problem
            Map clone = (Map) ((HashMap) schemaNameCache).clone();
            Iterator iter = clone.values().iterator();
            DataType type;
            while (iter.hasNext()) {
                type = (DataType) iter.next();
                enumerateType(type, seen);
            }
            size = schemaNameCache.size();
        }

        // The result also includes supertypes, component types and field types reached during
        // enumeration, even built-in ones that were never added to schemaNameCache.
        return Collections.unmodifiableCollection(
                seen == null ? schemaNameCache.values() : seen.values());
    }

    /**
     * Recursively navigates the type tree for the given type collecting
     * all encountered types in the seen map (supplied).
     * @param type the type to start with
     * @param seen map to store encountered types in
     */
    private void enumerateType(DataType type, Map seen) {
        if (type == null)
            return;

        String schemaName = type.getSchemaName();
        // Types are keyed by schema name. This stops recursion on cyclic type graphs, and only the
        // first type seen with a given name is kept.
        if (seen.containsKey(schemaName))
            return;

        seen.put(schemaName, type);
        enumerateType(type.getSuperType(), seen);
        enumerateType(type.getComponentDataType(), seen);
        DataTypeField[] fields = type.getDeclaredFields();
        if (fields != null)
            for (int i = 0; i < fields.length; i++)
                enumerateType(fields[i].getType(), seen);
    }

    /**
     * This method effectively encapsulates the singleton creation of
     * DataTypeFactorys on a per targetNamespace basis.
     * @param targetNamespace the targetNamespace
     * @param serializationPolicy the serialization policy to apply
     * @return a DataTypeFactory
     * @exception IllegalArgumentException
     * @see #createInstance(String, Map, int)
     */
    public synchronized static DataTypeFactory createInstance(String targetNamespace,
            int serializationPolicy)
            throws IllegalArgumentException {
        return createInstance(targetNamespace, null, serializationPolicy);
    }

    /**
     * This method encapsulates the creation of
     * DataTypeFactorys on a per targetNamespace basis.
     * @param targetNamespace the targetNamespace
     * @param schemaTypes a map containing predefined types to use, may be null
     * @param serializationPolicy the serialization policy to apply
     * @return a DataTypeFactory
     * @exception IllegalArgumentException
     */
    public synchronized static DataTypeFactory createInstance(String targetNamespace,
            Map schemaTypes,
            int serializationPolicy)
            throws IllegalArgumentException {
        // Only one factory may exist per targetNamespace, and a second request fails instead of
        // returning the first. HashMap also accepts null as a namespace key.
        if (instanceCache.get(targetNamespace) != null)
            throw new IllegalArgumentException("factory for '" + targetNamespace + "' already exists");

        DataTypeFactory result = new DataTypeFactory(targetNamespace, schemaTypes, serializationPolicy);
        instanceCache.put(targetNamespace, result);
        return result;
    }

    /**
     * Returns the DataTypeFactory for the given targetNamespace or null.
     * @param targetNamespace the targetNamespace
     * @return a DataTypeFactory or null if no instance is known
     */
    public synchronized static DataTypeFactory getInstance(String targetNamespace) {
        // This read is synchronized with createInstance.
        return (DataTypeFactory) instanceCache.get(targetNamespace);
    }

    /**
     * Returns an unmodifiable view of the Java class to DataType
     * cache. This map is updated dynamically but is non thread-safe.
     * Note that this map also _does not_ filter out duplicate instances in the
     * type space - its contents are exactly the internal cache contents.
     * @return an unmodifiable Map of Class:DataType pairs.
     */
    public Map getDataTypeClassMap() {
        // we do not sync here, we just return the cachemap view - which
        // is non thread-safe in case someone iterates over this view
        return Collections.unmodifiableMap(classCache);
    }

    /**
     * Returns an unmodifiable view of the predefined types used by
     * this factory.
     * @return an unmodifiable Map of className:DataType pairs.
     */
    public Map getSchemaDataTypeMap() {
        return Collections.unmodifiableMap(schemaTypes);
    }

    /**
     * Returns the serialization policy used in this factory
     * instance.
     * @return the serialization policy used in this factory
     */
    public int getSerializationPolicy() {
        return serializationPolicy;
    }

    protected static String lastNamePart(String className) {
        return qualifyName(className, 0);
    }

    /**
     * Creates a qualified name from a fully qualified class name using the last
     * <code>count</code> parts of the package name.
     */
    protected static String qualifyName(String className, int count) throws ArrayIndexOutOfBoundsException {
        // Splits on "." only, so a nested class name such as "a.b.Outer$Inner" keeps "Outer$Inner"
        // as its last part.
        StringTokenizer tokens = new StringTokenizer(className, ".");
        int len = tokens.countTokens();
        // The exception is part of the contract. resolveNameConflict raises count by one per
        // attempt and treats this exception as the sign that the package parts have run out. With
        // 4 tokens, count 0 to 3 succeed and count 4 throws.
        if (len <= count)
            throw new ArrayIndexOutOfBoundsException("not enough package parts");

        // Skip the leading package names, until we get to where we want ...
        for (int i = len - count; --i > 0; )
            tokens.nextToken();

        // convert (camelCase) to (TitleCase)
        StringBuffer buf = new StringBuffer(className.length());
        // Upper-cases only the first letter of each appended part, at offset pos, so the tail is
        // kept as written. With count 1, "com.example.usergroup.Parameter" gives
        // "UsergroupParameter". StringTokenizer never returns empty tokens, so charAt(pos) always
        // has a character to read.
        for (int pos = 0; tokens.hasMoreTokens(); pos = buf.length()) {
            buf.append(tokens.nextToken()); // check the first letter of the component
            char chr = (char) buf.charAt(pos);
            if (Character.isLowerCase(chr))
                buf.setCharAt(pos, Character.toUpperCase(chr));
        }

        return ClassUtils.cleanFieldName(buf.toString());
    }

    /**
     * Utility method which just loads the named class.
     * @param className the name of the class
     * @return a Class
     * @exception NoClassDefFoundError
     */
    static Class loadClass(String className) {
        // ClassNotFoundException is turned into an Error so the lookup can be used in static
        // initializers without a checked exception. A failure there surfaces as a failed class
        // initialization.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
