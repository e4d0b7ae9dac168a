/*
 * Fills a caller-supplied CCTypeMapping with the built-in bindings between Java classes and XML
 * qualified names, each paired with a JavaType or serializable factory. load runs four static
 * setup passes in a fixed order: extension types (Throwable, InetAddress, char, DOM nodes, CORBA
 * types), the java.util collections, an optional collections package found only by reflection, and
 * the SOAP 1.1 encoding simple types. Most Class values are looked up once by name through
 * loadClass and cached in package-private static fields that all passes share. An Exception in the
 * first, second or fourth pass becomes an InternalError, while the optional pass and the
 * Inet4Address step discard their failures.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.soap.CCSoapConstants;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncArray;
import com.jalmedex.serialization.CCSerializableFactory;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.CCTypeMappingLoader;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.builtin.QNameType;
import com.jalmedex.serialization.builtin.corba.CorbaAnyClientSerializationFactory;
import com.jalmedex.serialization.builtin.corba.CorbaSerializationConstants;
import com.jalmedex.serialization.builtin.dom.DocumentSerializableFactory;
import com.jalmedex.serialization.builtin.dom.ElementSerializableFactory;
import com.jalmedex.serialization.builtin.javanet.InetAddressSerializableFactory;
import com.jalmedex.serialization.builtin.javautil.ListSerializationFactory;
import com.jalmedex.serialization.builtin.javautil.MapSerializationFactory;
import com.jalmedex.serialization.builtin.javautil.SetSerializationFactory;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.builtin.AnyURIJavaType;
import com.jalmedex.serialization.types.builtin.Base64JavaType;
import com.jalmedex.serialization.types.builtin.BigDecimalJavaType;
import com.jalmedex.serialization.types.builtin.BigIntegerJavaType;
import com.jalmedex.serialization.types.builtin.BooleanJavaType;
import com.jalmedex.serialization.types.builtin.CharJavaType;
import com.jalmedex.serialization.types.builtin.DateJavaType;
import com.jalmedex.serialization.types.builtin.DateTimeJavaType;
import com.jalmedex.serialization.types.builtin.DoubleJavaType;
import com.jalmedex.serialization.types.builtin.DurationJavaType;
import com.jalmedex.serialization.types.builtin.FloatJavaType;
import com.jalmedex.serialization.types.builtin.GDayJavaType;
import com.jalmedex.serialization.types.builtin.GMonthDayJavaType;
import com.jalmedex.serialization.types.builtin.GMonthJavaType;
import com.jalmedex.serialization.types.builtin.GYearJavaType;
import com.jalmedex.serialization.types.builtin.GYearMonthJavaType;
import com.jalmedex.serialization.types.builtin.HexBinaryJavaType;
import com.jalmedex.serialization.types.builtin.IntJavaType;
import com.jalmedex.serialization.types.builtin.StringJavaType;
import com.jalmedex.serialization.types.builtin.TimeJavaType;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.I18NHelper;

import javax.xml.namespace.QName;

/**
 * Keeps no instance state: every setup method is static and writes only into the mapping it is
 * handed plus the shared static Class caches, so one instance can load any number of mappings.
 */
public class DefaultTypeMappings implements CCTypeMappingLoader {

    /**
     * Runs during class initialisation, when defaultTypeMappingsClass still holds its default
     * null, so loadClass is called and its result is stored before I18NHelper receives it; the
     * helper then supplies the localised text for the bootstrap-failure errors.
     */
    private static final I18NHelper resources = I18NHelper.getInstance((DefaultTypeMappings.defaultTypeMappingsClass==null) ? (defaultTypeMappingsClass=loadClass("com.jalmedex.capeconnect.soap.impl.DefaultTypeMappings")):DefaultTypeMappings.defaultTypeMappingsClass);

    /**
     * Each pass registers into the same mapping object, so the order below is the order in which
     * registrations reach it; the optional collections pass returns quietly when its classes are
     * absent, and the other three passes throw on failure.
     */
    public void load(CCTypeMapping mapping) {

        setupStandardTypeMappings(mapping);
        setupCollectionsTypeMappings(mapping);
        // Runs after the java.util pass and registers other classes under the same List, Set and
        // Map qualified names; it changes nothing when the optional package cannot be loaded.
        setupCollections11TypeMappings(mapping);

        // The SOAP encoding types come last, so all extension and collection registrations are
        // already in the mapping when an InternalError from this pass stops load.
        setupSoapenc11TypeMappings(mapping);
    }

    /**
     * Binds each simple type of the SOAP 1.1 encoding namespace to a Java class and a JavaType,
     * plus a QName binding and the encoded array type. Several schema names share one Java class,
     * for example string, language, ENTITY, IDREFS, ENTITIES and NOTATION all map to String, and
     * the numeric choices follow the value ranges of the schema types.
     */
    private static void setupSoapenc11TypeMappings(CCTypeMapping aTypeMapping) {

        // set up type mappings for the SOAP encoding 1.1 types
        JavaTypeFactory javaFactory = JavaTypeFactory.getSystemInstance();
        // A single global registry is passed to every registerSimpleSchemaType call, so all SOAP
        // encoding types end up in the same shared schema registry.
        SchemaRegistry globalSchemaRegistry = SchemaRegistry.getGlobalRegistry();

        try {
            // Shows the pattern used throughout: the cached static field is read, and only when it
            // is still null is loadClass called and its result stored, so each class name is
            // resolved at most once per class loader for the whole program.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "string"),
                (stringClass==null)?(stringClass=loadClass("java.lang.String")):stringClass,
                new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "boolean"),
                (booleanClass==null)?(booleanClass=loadClass("java.lang.Boolean")):booleanClass, new BooleanJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "float"),
                (floatClass==null)?(floatClass=loadClass("java.lang.Float")):floatClass, new FloatJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "double"),
                (doubleClass==null)?(doubleClass=loadClass("java.lang.Double")):doubleClass, new DoubleJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "decimal"),
                (bigDecimalClass==null)?(bigDecimalClass=loadClass("java.math.BigDecimal")):bigDecimalClass, new BigDecimalJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "int"),
                (integerClass==null)?(integerClass=loadClass("java.lang.Integer")):integerClass, new IntJavaType(javaFactory),
                globalSchemaRegistry);
            // short has no dedicated JavaType here, so a generic SimpleJavaTypeImpl is built
            // around the Short class; the same cached field is read twice in one call, and after
            // the first read it is no longer null, so both uses get the same Class object.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "short"),
                (shortClass==null)?(shortClass=loadClass("java.lang.Short")):shortClass,
                new SimpleJavaTypeImpl(javaFactory, (shortClass==null)?(shortClass=loadClass("java.lang.Short")):shortClass),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "byte"),
                (byteClass==null)?(byteClass=loadClass("java.lang.Byte")):byteClass,
                new SimpleJavaTypeImpl(javaFactory, (byteClass==null)?(byteClass=loadClass("java.lang.Byte")):byteClass),
                globalSchemaRegistry);
            // "[B" is the JVM binary name of byte[], which Class.forName accepts; base64 and
            // base64Binary further down share this cached byteArrayClass and a Base64JavaType.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "base64"),
                (byteArrayClass==null)?(byteArrayClass=loadClass("[B")):byteArrayClass, new Base64JavaType(javaFactory),
                globalSchemaRegistry);
            // One SoapEncArray instance is passed in both factory positions of register, and it is
            // built with the global registry so it can resolve the element types of encoded
            // arrays.
            SoapEncArray array = new SoapEncArray(globalSchemaRegistry);
            // Unlike registerSimpleSchemaType, register takes the Java class first and the QName
            // second; "[Ljava.lang.Object;" is the binary name of Object[], so Object arrays map
            // to the SOAP encoding array type.
            aTypeMapping.register((objectArrayClass==null)?(objectArrayClass=loadClass("[Ljava.lang.Object;")):objectArrayClass,
                SoapEncArray.QNAME_ARRAY, array, array);
            // duration maps to a Duration class of the schema-types package rather than a JDK
            // type, handled by a DurationJavaType.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "duration"),
                (durationClass==null)?(durationClass=loadClass("com.jalmedex.xml.schema.types.Duration")):durationClass,
                new DurationJavaType(javaFactory),
                globalSchemaRegistry);
            // dateTime maps to java.util.Calendar, so an encoded dateTime value is read into a
            // Calendar and a Calendar is written as dateTime.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "dateTime"),
                (calendarClass==null)?(calendarClass=loadClass("java.util.Calendar")):calendarClass,
                new DateTimeJavaType(javaFactory),
                globalSchemaRegistry);
            // time and date, and the gYearMonth, gYear, gMonthDay, gDay and gMonth types after
            // them, each get a dedicated schema-types class and a JavaType of matching name.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "time"),
                (ccTimeClass==null)?(ccTimeClass=loadClass("com.jalmedex.xml.schema.types.CCTime")):ccTimeClass,
                new TimeJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "date"),
                (ccDateClass==null)?(ccDateClass=loadClass("com.jalmedex.xml.schema.types.CCDate")):ccDateClass,
                new DateJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "gYearMonth"),
                (gYearMonthClass==null)?(gYearMonthClass=loadClass("com.jalmedex.xml.schema.types.GYearMonth")):gYearMonthClass,
                new GYearMonthJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "gYear"),
                (gYearClass==null)?(gYearClass=loadClass("com.jalmedex.xml.schema.types.GYear")):gYearClass,
                new GYearJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "gMonthDay"),
                (gMonthDayClass==null)?(gMonthDayClass=loadClass("com.jalmedex.xml.schema.types.GMonthDay")):gMonthDayClass,
                new GMonthDayJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "gDay"),
                (gDayClass==null)?(gDayClass=loadClass("com.jalmedex.xml.schema.types.GDay")):gDayClass,
                new GDayJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "gMonth"),
                (gMonthClass==null)?(gMonthClass=loadClass("com.jalmedex.xml.schema.types.GMonth")):gMonthClass,
                new GMonthJavaType(javaFactory),
                globalSchemaRegistry);
            // base64Binary reuses the byte[] class cached by the base64 registration above, so
            // both schema names read into byte[].
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "base64Binary"),
                (byteArrayClass==null)?(byteArrayClass=loadClass("[B")):byteArrayClass, new Base64JavaType(javaFactory),
                globalSchemaRegistry);
            // hexBinary maps to a HexBinary wrapper class, not to byte[], which keeps it apart
            // from the two base64 bindings on the Java side.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "hexBinary"),
                (hexBinaryClass==null)?(hexBinaryClass=loadClass("com.jalmedex.xml.schema.types.HexBinary")):hexBinaryClass,
                new HexBinaryJavaType(javaFactory),
                globalSchemaRegistry);
            // anyURI maps to java.net.URL, so values are carried as URL objects through an
            // AnyURIJavaType.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "anyURI"),
                (urlClass==null)?(urlClass=loadClass("java.net.URL")):urlClass,
                new AnyURIJavaType(javaFactory),
                globalSchemaRegistry);
            // QName values go through register with a QNameType acting as both factories, not
            // through registerSimpleSchemaType, and are bound to QNameType.TYPE_QNAME instead of a
            // name built in the SOAP encoding namespace.
            QNameType _qNameType = new QNameType();
            aTypeMapping.register((qNameClass==null)?(qNameClass=loadClass("javax.xml.namespace.QName")):qNameClass,
                QNameType.TYPE_QNAME, _qNameType, _qNameType);
            // normalizedString and token each get their own schema-types class wrapped in a
            // generic SimpleJavaTypeImpl, built the same way as short and byte.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "normalizedString"),
                (normalizedStringClass==null)?(normalizedStringClass=loadClass("com.jalmedex.xml.schema.types.NormalizedString")):normalizedStringClass,
                new SimpleJavaTypeImpl(javaFactory,
                    (normalizedStringClass==null)?(normalizedStringClass=loadClass("com.jalmedex.xml.schema.types.NormalizedString")):normalizedStringClass),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "token"),
                (tokenClass==null)?(tokenClass=loadClass("com.jalmedex.xml.schema.types.Token")):tokenClass,
                new SimpleJavaTypeImpl(javaFactory,
                    (tokenClass==null)?(tokenClass=loadClass("com.jalmedex.xml.schema.types.Token")):tokenClass),
                globalSchemaRegistry);
            // language has no class of its own and maps to plain String with a StringJavaType.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "language"),
                (stringClass==null)?(stringClass=loadClass("java.lang.String")):stringClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            // Name, NMTOKEN, NCName, NMTOKENS, ID and IDREF each map to their own schema-types
            // class yet are paired with a StringJavaType, unlike the SimpleJavaTypeImpl pairing
            // used for normalizedString and token.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "Name"),
                (nameClass==null)?(nameClass=loadClass("com.jalmedex.xml.schema.types.Name")):nameClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "NMTOKEN"),
                (nmTokenClass==null)?(nmTokenClass=loadClass("com.jalmedex.xml.schema.types.NMToken")):nmTokenClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "NCName"),
                (ncNameClass==null)?(ncNameClass=loadClass("com.jalmedex.xml.schema.types.NCName")):ncNameClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "NMTOKENS"),
                (nmTokensClass==null)?(nmTokensClass=loadClass("com.jalmedex.xml.schema.types.NMTokens")):nmTokensClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "ID"),
                (idClass==null)?(idClass=loadClass("com.jalmedex.xml.schema.types.ID")):idClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "IDREF"),
                (idrefClass==null)?(idrefClass=loadClass("com.jalmedex.xml.schema.types.IDREF")):idrefClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            // ENTITY, IDREFS, ENTITIES and NOTATION all map to String, so on the Java side they
            // cannot be told apart from string.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "ENTITY"),
                (stringClass==null)?(stringClass=loadClass("java.lang.String")):stringClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "IDREFS"),
                (stringClass==null)?(stringClass=loadClass("java.lang.String")):stringClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "ENTITIES"),
                (stringClass==null)?(stringClass=loadClass("java.lang.String")):stringClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "NOTATION"),
                (stringClass==null)?(stringClass=loadClass("java.lang.String")):stringClass, new StringJavaType(javaFactory),
                globalSchemaRegistry);
            // integer and its four sign-restricted forms below all map to BigInteger, since these
            // schema types have no upper or lower bound that a fixed-width Java type could hold.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "integer"),
                (bigIntegerClass==null)?(bigIntegerClass=loadClass("java.math.BigInteger")):bigIntegerClass,
                new BigIntegerJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "nonPositiveInteger"),
                (bigIntegerClass==null)?(bigIntegerClass=loadClass("java.math.BigInteger")):bigIntegerClass,
                new BigIntegerJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "negativeInteger"),
                (bigIntegerClass==null)?(bigIntegerClass=loadClass("java.math.BigInteger")):bigIntegerClass,
                new BigIntegerJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "nonNegativeInteger"),
                (bigIntegerClass==null)?(bigIntegerClass=loadClass("java.math.BigInteger")):bigIntegerClass,
                new BigIntegerJavaType(javaFactory),
                globalSchemaRegistry);
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "positiveInteger"),
                (bigIntegerClass==null)?(bigIntegerClass=loadClass("java.math.BigInteger")):bigIntegerClass,
                new BigIntegerJavaType(javaFactory),
                globalSchemaRegistry);
            // long maps to java.lang.Long through a generic SimpleJavaTypeImpl, the same pairing
            // used for unsignedInt.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "long"),
                (longClass==null)?(longClass=loadClass("java.lang.Long")):longClass,
                new SimpleJavaTypeImpl(javaFactory,
                    (longClass==null)?(longClass=loadClass("java.lang.Long")):longClass),
                globalSchemaRegistry);
            // unsignedLong reaches 18446744073709551615, above Long.MAX_VALUE of
            // 9223372036854775807, so it is widened to BigInteger.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "unsignedLong"),
                (bigIntegerClass==null)?(bigIntegerClass=loadClass("java.math.BigInteger")):bigIntegerClass,
                new BigIntegerJavaType(javaFactory),
                globalSchemaRegistry);
            // unsignedInt reaches 4294967295, above Integer.MAX_VALUE of 2147483647, so it is
            // widened to Long.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "unsignedInt"),
                (longClass==null)?(longClass=loadClass("java.lang.Long")):longClass,
                new SimpleJavaTypeImpl(javaFactory,
                    (longClass==null)?(longClass=loadClass("java.lang.Long")):longClass),
                globalSchemaRegistry);
            // unsignedShort reaches 65535, above Short.MAX_VALUE of 32767, so it is widened to
            // Integer.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "unsignedShort"),
                (integerClass==null)?(integerClass=loadClass("java.lang.Integer")):integerClass,
                new SimpleJavaTypeImpl(javaFactory,
                    (integerClass==null)?(integerClass=loadClass("java.lang.Integer")):integerClass),
                globalSchemaRegistry);
            // unsignedByte reaches 255, above Byte.MAX_VALUE of 127, so it is widened to Short.
            aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.xmlsoap.org/soap/encoding/",
                    "unsignedByte"),
                (shortClass==null)?(shortClass=loadClass("java.lang.Short")):shortClass,
                new SimpleJavaTypeImpl(javaFactory,
                    (shortClass==null)?(shortClass=loadClass("java.lang.Short")):shortClass),
                globalSchemaRegistry);

        } catch (Exception e) {
            // Only Exception subclasses reach this handler; the NoClassDefFoundError that
            // loadClass throws is an Error, so it passes through unchanged, while other failures
            // become an InternalError whose message carries the cause's message.
            throw new InternalError(resources.msg("typemappings.error.bootstrap_failed",e.getMessage()));
        }
    }

    /**
     * Registers extension bindings that are not SOAP encoding types: Throwable, InetAddress,
     * Character and char, DOM Element and Document, and the CORBA Any, TypeCode and
     * ObjectReference classes. It throws InternalError for any Exception raised along the way.
     */
    private static void setupStandardTypeMappings(CCTypeMapping typeMapping)
    {
        // The global registry is only needed by the registerSimpleSchemaType calls for the
        // character types further down.
        SchemaRegistry globalSchemaRegistry = SchemaRegistry.getGlobalRegistry();
        try {
            // base support for java.lang.Throwable extension
            CCSerializableFactory factory = new ThrowableSerializableFactory();
            // Any Throwable is bound to the default error QName from CCSoapConstants, using one
            // ThrowableSerializableFactory in both factory positions.
            typeMapping.register((throwableClass==null)?(throwableClass=loadClass("java.lang.Throwable")):throwableClass, CCSoapConstants.QNAME_DEFAULT_ERROR_TYPE, factory, factory);
            // base support for java.net.InetAddress
            factory = new InetAddressSerializableFactory();
            // InetAddress is bound to the InetAddress name in the extension-types namespace, with
            // one factory instance in both positions.
            typeMapping.register((inetAddressClass==null)?(inetAddressClass=loadClass("java.net.InetAddress")):inetAddressClass,
                new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd", "InetAddress"),
                factory,factory);

            // Additionally, support java.net.Inet4Address if it is available in this VM
            try {
                // Inet4Address is loaded by plain Class.forName, not loadClass, so a
                // ClassNotFoundException stays an Exception and the catch below can absorb it,
                // leaving only the InetAddress binding.
                Class inet4 = Class.forName("java.net.Inet4Address");
                // A new factory instance is created for Inet4Address even though it shares the
                // QName used for InetAddress.
                factory = new InetAddressSerializableFactory();
                typeMapping.register(inet4,
                    new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd", "InetAddress"),
                    factory,factory);

            } catch (Exception clf) {
                // ignore - Inet4Address not available in this VM.
            }

            // throw some basic build-in java classes in the mix
            JavaTypeFactory javaFactory = JavaTypeFactory.getSystemInstance();
            // One CharJavaType object serves both the Character wrapper and the primitive char,
            // since charType is just a second reference to characterType.
            JavaType characterType = new CharJavaType(javaFactory);
            JavaType charType = characterType;
            // Character and the primitive char.class are both bound to the extension char name, so
            // boxed and unboxed character values use the same schema type; char.class is a JVM
            // constant and needs no lookup or cache.
            typeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd", "char"),(characterClass==null)?(characterClass=loadClass("java.lang.Character")):characterClass, characterType, globalSchemaRegistry);
            typeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd", "char"),
                char.class, charType, globalSchemaRegistry);
            // Character also gets the Char name in the CORBA extension namespace, so the same Java
            // class is reachable from two different qualified names.
            typeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", "Char"),(characterClass==null)?(characterClass=loadClass("java.lang.Character")):characterClass, characterType, globalSchemaRegistry);
            // Character and char are also bound to xsd:string, the schema string type, with the
            // same CharJavaType.
            typeMapping.registerSimpleSchemaType(
                new QName("http://www.w3.org/2001/XMLSchema", "string"),(characterClass==null)?(characterClass=loadClass("java.lang.Character")):characterClass, characterType, globalSchemaRegistry);
            typeMapping.registerSimpleSchemaType(
                new QName("http://www.w3.org/2001/XMLSchema", "string"),
                char.class, characterType, globalSchemaRegistry);
            // ObjectReference is registered with null in both factory positions, so only the
            // pairing of class and QName is recorded, with no serializable factory attached.
            typeMapping.register((objectReferenceClass==null)?(objectReferenceClass=loadClass("com.jalmedex.xml.schema.types.ObjectReference")):objectReferenceClass,
                new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd", "ObjectReference"),
                null, null);

            // Register the serializable for org.w3c.dom.Element
            factory = new ElementSerializableFactory();

            // DOM Element nodes are bound to the element type constant from SerializationConstants
            // through an ElementSerializableFactory.
            typeMapping.register((elementClass==null)?(elementClass=loadClass("org.w3c.dom.Element")):elementClass,
                SerializationConstants.JALMEDEX_DOMELEMENT_TYPE, factory, factory);

            // Register the serializable for org.w3c.dom.Document
            factory = new DocumentSerializableFactory();
            // DOM Document nodes get their own factory and the document type constant, kept apart
            // from the Element binding.
            typeMapping.register(
                (documentClass==null)?(documentClass=loadClass("org.w3c.dom.Document")):documentClass,
                SerializationConstants.JALMEDEX_DOMDOCUMENT_TYPE,
                factory, factory);

            // Register the serializable for Corba "Any"
            factory = new CorbaAnyClientSerializationFactory();
            // The CorbaAny class is handled by the client-side CORBA Any factory and bound to the
            // Any type constant from CorbaSerializationConstants.
            typeMapping.register(
                (corbaAnyClass==null)?(corbaAnyClass=loadClass("com.jalmedex.xml.schema.types.CorbaAny")):corbaAnyClass,
                CorbaSerializationConstants.JALMEDEX_CORBA_ANY_TYPE,
                factory, factory);

            // Register the serializable for Corba "TypeCode"
            typeMapping.register((corbaTypeCodeClass==null)?(corbaTypeCodeClass=loadClass("com.jalmedex.xml.schema.types.CorbaTypeCode")):corbaTypeCodeClass,
                CorbaSerializationConstants.JALMEDEX_CORBA_TYPECODE_TYPE,
                null, null);
        } catch (Exception e) {
            // Same handling as the SOAP encoding pass: Exceptions become an InternalError with the
            // localised bootstrap message, and a NoClassDefFoundError from loadClass propagates as
            // it is.
            throw new InternalError(resources.msg("typemappings.error.bootstrap_failed",e.getMessage()));
        }
    }


    /**
     * Binds the java.util collection interfaces and their usual implementations to three names in
     * the collection-types namespace: List, Set and Map. Each class gets a new factory instance,
     * and the sorted variants and Properties use factories built with an explicit interface and
     * concrete class.
     */
    private static void setupCollectionsTypeMappings(CCTypeMapping typeMapping)
    {
        try {

            // register simple mappings for the java.util.List types
            QName listQName = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd",
                    "List");
            // The List interface itself comes first; its QName is built inline, which QName.equals
            // treats as the same name as listQName since namespace and local part match.
            CCSerializableFactory factory = new ListSerializationFactory();
            typeMapping.register((listClass==null)?(listClass=loadClass("java.util.List")):listClass,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List"),
                                 factory, factory);

            // ArrayList, LinkedList and Vector each get a fresh ListSerializationFactory while
            // sharing the one List QName, so all three are written under the same schema type.
            factory = new ListSerializationFactory();
            typeMapping.register((arrayListClass==null)?(arrayListClass=loadClass("java.util.ArrayList")):arrayListClass, listQName, factory, factory);

            factory = new ListSerializationFactory();
            typeMapping.register((linkedListClass==null)?(linkedListClass=loadClass("java.util.LinkedList")):linkedListClass, listQName, factory, factory);

            factory = new ListSerializationFactory();
            typeMapping.register((vectorClass==null)?(vectorClass=loadClass("java.util.Vector")):vectorClass, listQName, factory, factory);

            // register simple mappings for the java.util.Set types
            QName setQName = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd",
                    "Set");
            // Set, HashSet and TreeSet each get a no-argument SetSerializationFactory under the
            // shared Set QName.
            factory = new SetSerializationFactory();
            typeMapping.register((setClass==null)?(setClass=loadClass("java.util.Set")):setClass,
                                 setQName, factory, factory);

            factory = new SetSerializationFactory();
            typeMapping.register((hashSetClass==null)?(hashSetClass=loadClass("java.util.HashSet")):hashSetClass, setQName, factory, factory);

            factory = new SetSerializationFactory();
            typeMapping.register((treeSetClass==null)?(treeSetClass=loadClass("java.util.TreeSet")):treeSetClass, setQName, factory, factory);

            // This factory is given SortedSet as the declared type and TreeSet as the concrete
            // class together with the Set QName, unlike the no-argument factories used for Set,
            // HashSet and TreeSet.
            factory = new SetSerializationFactory(
                (sortedSetClass==null)?(sortedSetClass=loadClass("java.util.SortedSet")):sortedSetClass,
                (treeSetClass==null)?(treeSetClass=loadClass("java.util.TreeSet")):treeSetClass, setQName);
            typeMapping.register((sortedSetClass==null)?(sortedSetClass=loadClass("java.util.SortedSet")):sortedSetClass, setQName, factory, factory);

            // register simple mappings for the java.util.Map types
            QName mapQName = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd",
                    "Map");
            // Map, HashMap, TreeMap and Hashtable each get a no-argument MapSerializationFactory
            // under the shared Map QName.
            factory = new MapSerializationFactory();
            typeMapping.register((mapClass==null)?(mapClass=loadClass("java.util.Map")):mapClass,
                                 mapQName, factory, factory);

            factory = new MapSerializationFactory();
            typeMapping.register((hashMapClass==null)?(hashMapClass=loadClass("java.util.HashMap")):hashMapClass, mapQName, factory, factory);

            factory = new MapSerializationFactory();
            typeMapping.register((treeMapClass==null)?(treeMapClass=loadClass("java.util.TreeMap")):treeMapClass, mapQName, factory, factory);

            factory = new MapSerializationFactory();
            typeMapping.register((hashtableClass==null)?(hashtableClass=loadClass("java.util.Hashtable")):hashtableClass, mapQName, factory, factory);

            // As with SortedSet, SortedMap gets a factory built with the interface, TreeMap as the
            // concrete class and the Map QName.
            factory = new MapSerializationFactory(
                (sortedMapClass==null)?(sortedMapClass=loadClass("java.util.SortedMap")):sortedMapClass,
                (treeMapClass==null)?(treeMapClass=loadClass("java.util.TreeMap")):treeMapClass, mapQName);
            typeMapping.register(
                (sortedMapClass==null)?(sortedMapClass=loadClass("java.util.SortedMap")):sortedMapClass, mapQName, factory, factory);

            // Properties is given Map as the declared type and Properties itself as the concrete
            // class, still under the Map QName.
            factory = new MapSerializationFactory(
                (mapClass==null)?(mapClass=loadClass("java.util.Map")):mapClass,
                (propertiesClass==null)?(propertiesClass=loadClass("java.util.Properties")):propertiesClass, mapQName);
            typeMapping.register(
                (propertiesClass==null)?(propertiesClass=loadClass("java.util.Properties")):propertiesClass,
                mapQName, factory, factory);

        } catch (Exception e) {
            // Any Exception from this pass becomes an InternalError with the same bootstrap
            // message key used by the other passes.
            throw new InternalError(resources.msg("typemappings.error.bootstrap_failed",e.getMessage()));
        }
    }

    /**
     * Registers collections from an optional package and their factories, all obtained by
     * reflection so this class needs none of them on the compile path. It registers nothing, and
     * throws nothing, when the first forName call fails.
     */
    private static void setupCollections11TypeMappings(CCTypeMapping typeMapping)
    {
        // setup type mappings only if the classes are available.
        // Consider com.sun.java.util.* to be Java 1.1 collections.
        try {
            // Every class and factory class is resolved before the first register call, so a
            // missing class stops the method before the mapping is touched; a failure later, in
            // newInstance or register, leaves the earlier registrations in place.
            Class list = Class.forName("com.sun.java.util.collections.List");
            Class arrayList = Class.forName("com.sun.java.util.collections.ArrayList");
            Class linkedList = Class.forName("com.sun.java.util.collections.LinkedList");

            Class set = Class.forName("com.sun.java.util.collections.Set");
            Class hashSet = Class.forName("com.sun.java.util.collections.HashSet");
            Class treeSet = Class.forName("com.sun.java.util.collections.TreeSet");

            Class map = Class.forName("com.sun.java.util.collections.Map");
            Class hashMap = Class.forName("com.sun.java.util.collections.HashMap");
            Class treeMap = Class.forName("com.sun.java.util.collections.TreeMap");

            // The three factory classes are loaded by name as well, and newInstance needs an
            // accessible no-argument constructor; a missing one throws an Exception that the catch
            // at the end absorbs.
            Class listFactory = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.List11SerializationFactory");
            Class setFactory = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.Set11SerializationFactory");
            Class mapFactory = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.Map11SerializationFactory");

            // register simple mappings for the java.util.List types
            CCSerializableFactory factory = (CCSerializableFactory) listFactory.newInstance();
            // Each optional class is bound to the same List, Set or Map QName already used for the
            // java.util types, with a new factory instance per class.
            typeMapping.register(list,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List"),
                                 factory, factory);

            factory = (CCSerializableFactory) listFactory.newInstance();
            typeMapping.register(arrayList,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List"),
                                 factory, factory);

            factory = (CCSerializableFactory) listFactory.newInstance();
            typeMapping.register(linkedList,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List"),
                                 factory, factory);

            // register simple mappings for the java.util.Set types
            factory = (CCSerializableFactory) setFactory.newInstance();
            // The optional Set, HashSet and TreeSet follow the same pattern with instances of the
            // Set factory class.
            typeMapping.register(set,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Set"),
                                 factory, factory);

            factory = (CCSerializableFactory) setFactory.newInstance();
            typeMapping.register(hashSet,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Set"),
                                 factory, factory);

            factory = (CCSerializableFactory) setFactory.newInstance();
            typeMapping.register(treeSet,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Set"),
                                 factory, factory);

            // register simple mappings for the java.util.Map types
            factory = (CCSerializableFactory) mapFactory.newInstance();
            // The optional Map types follow the same pattern with instances of the Map factory
            // class.
            typeMapping.register(map,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map"),
                                 factory, factory);

            factory = (CCSerializableFactory) mapFactory.newInstance();
            typeMapping.register(hashMap,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map"),
                                 factory, factory);

            factory = (CCSerializableFactory) mapFactory.newInstance();
            typeMapping.register(hashMap,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map"),
                                 factory, factory);

            factory = (CCSerializableFactory) mapFactory.newInstance();
            typeMapping.register(treeMap,
                                 new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map"),
                                 factory, factory);

        } catch (Exception e) {
            // Do nothing. Basically, indicates that there is no
            // java 1.1 collections library on this VM.
        }

    }


  /**
   * Package-private caches of Class objects, filled on first use by the null-check pattern in the
   * setup methods and shared by all of them; an unset field is always null, so a field read before
   * its first use triggers a lookup.
   */
  static Class stringClass;
  static Class booleanClass;
  static Class floatClass;
  static Class doubleClass;
  static Class bigDecimalClass;
  static Class integerClass;
  static Class shortClass;
  static Class byteClass;
  static Class byteArrayClass;
  static Class objectArrayClass;
  static Class durationClass;
  static Class calendarClass;
  static Class ccTimeClass;
  static Class ccDateClass;
  static Class gYearMonthClass;
  static Class gYearClass;
  static Class gMonthDayClass;
  static Class gDayClass;
  static Class gMonthClass;
  static Class hexBinaryClass;
  static Class urlClass;
  static Class qNameClass;
  static Class normalizedStringClass;
  static Class tokenClass;
  static Class nameClass;
  static Class nmTokenClass;
  static Class ncNameClass;
  static Class nmTokensClass;
  static Class idClass;
  static Class idrefClass;
  static Class bigIntegerClass;
  static Class longClass;
  static Class throwableClass;
  static Class inetAddressClass;
  static Class characterClass;
  static Class objectReferenceClass;
  static Class elementClass;
  static Class documentClass;
  static Class corbaAnyClass;
  static Class corbaTypeCodeClass;
  static Class listClass;
  static Class arrayListClass;
  static Class linkedListClass;
  static Class vectorClass;
  static Class setClass;
  static Class hashSetClass;
  static Class treeSetClass;
  static Class sortedSetClass;
  static Class mapClass;
  static Class hashMapClass;
  static Class treeMapClass;
  static Class hashtableClass;
  static Class sortedMapClass;
  static Class propertiesClass;
  /**
   * Filled during static initialisation of resources, so by the time any setup method runs it
   * already holds this class.
   */
  static Class defaultTypeMappingsClass;
  /**
   * Resolves a name with Class.forName and rethrows a ClassNotFoundException as
   * NoClassDefFoundError; that is an Error, so catch (Exception) blocks in the setup methods do
   * not intercept it.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      // Only the message of the ClassNotFoundException is carried over, not the exception itself
      // as a cause.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
