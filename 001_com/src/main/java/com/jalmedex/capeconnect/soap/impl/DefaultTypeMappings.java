/*
 * Fills a CCTypeMapping with the built-in pairings between Java classes and XML schema type
 * QNames, each with the factories or JavaType converters that read and write values of that class.
 * load runs five registration passes in a fixed order: DOM and SAAJ nodes as anyType, the
 * framework's extension types, java.util collections, optional legacy collections, then SOAP 1.1
 * encoding simple types. It finishes by installing a process-wide type converter in TypeUtils.
 * Class objects are loaded by name through classForName and cached in static fields on first use,
 * so later passes reuse the same Class instances. Most failures inside a pass become an
 * InternalError; the optional Inet4Address and legacy collection registrations are skipped instead
 * when they cannot be loaded.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.soap.CCSoapConstants;
import com.jalmedex.capeconnect.soap.v11.encoding.SoapEncArray;
import com.jalmedex.serialization.CCSerializableFactory;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.CCTypeMappingLoader;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.builtin.corba.CorbaAnyClientSerializationFactory;
import com.jalmedex.serialization.builtin.corba.CorbaSerializationConstants;
import com.jalmedex.serialization.builtin.dom.DocumentSerializableFactory;
import com.jalmedex.serialization.builtin.dom.ElementSerializableFactory;
import com.jalmedex.serialization.builtin.javanet.InetAddressSerializableFactory;
import com.jalmedex.serialization.builtin.javautil.CCPropertiesSerializationFactory;
import com.jalmedex.serialization.builtin.javautil.ListSerializationFactory;
import com.jalmedex.serialization.builtin.javautil.MapSerializationFactory;
import com.jalmedex.serialization.builtin.javautil.SetSerializationFactory;
import com.jalmedex.serialization.schema.SchemaAny;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.types.JavaType;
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
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.schema.SchemaConstants;

import javax.xml.namespace.QName;

/**
 *<br>
 *<h1><a name="_top">DefaultTypeMappings</a></h1>
 *<br>
 *<h2>Description</h2>
 *<br>
 *Defines the default type mappings.<br>
 *<br>
 *@see CCTypeMappingLoader<br>
 *@see QName<br>
 */
public class DefaultTypeMappings implements CCTypeMappingLoader {
    /**
     * Message bundle for this class, used only to build the bootstrap-failure text in the catch
     * blocks. Its initializer resolves the class through the same lazy cache idiom as everything
     * else, so defaultTypeMappingsClass is already set during static initialization.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(
        (DefaultTypeMappings.defaultTypeMappingsClass == null) ?
        (DefaultTypeMappings.defaultTypeMappingsClass = classForName("com.jalmedex.capeconnect.soap.impl.DefaultTypeMappings")) :
        DefaultTypeMappings.defaultTypeMappingsClass
    );

    /**
     * Per-class caches filled by the (field == null) ? (field = classForName(...)) : field idiom
     * used throughout; each holds one loaded Class after its first use. None has an initializer.
     * That matters for defaultTypeMappingsClass: the resources initializer above runs first and
     * stores into it, and an added "= null" here would run afterwards and clear that stored value.
     * Several are shared across passes; for example, domNodeClass is filled by
     * setupAnyTypeMappings and read again by setupTypeConverters.
     */
    static Class defaultTypeMappingsClass, domNodeClass, domElementClass, domTextClass,
            commentClass, cdataSectionClass, soapElementClass, soapBodyElementClass, soapTextClass,
            stringClass, booleanClass, floatClass, doubleClass, bigDecimalClass, integerClass,
            shortClass, byteClass, byteArrayClass, objectArrayClass, durationClass, calendarClass,
            ccTimeClass, ccDateClass, gYearMonthClass, gYearClass, gMonthDayClass, gDayClass,
            gMonthClass, hexBinaryClass, urlClass, uriClass, normalizedStringClass,
            tokenClass, nameClass, nmTokenClass, ncNameClass,
            nmTokensClass, idClass, idrefClass, bigIntegerClass, longClass,
            throwableClass, inetAddressClass, characterClass, objectReferenceClass,
            domDocumentClass, corbaAnyClass, corbaTypeCodeClass,
            listClass, arrayListClass, linkedListClass, vectorClass, collectionClass,
            setClass, hashSetClass, treeSetClass, sortedSetClass, mapClass, hashMapClass,
            treeMapClass, hashtableClass, sortedMapClass, propertiesClass, soapNodeClass;

    
/**
 *  Loads the default type mappings into the type mapping registry.<br>
 *<br>
 *@param  aTypeMapping  The <code>CCTypeMapping</code> object.<br>
 */
    public void load(CCTypeMapping aTypeMapping) {
        // Element is registered twice: as anyType here, and under JALMEDEX_DOMELEMENT_TYPE in
        // setupStandardTypeMappings. Which entry a lookup finds is up to CCTypeMapping, so
        // reordering these calls can change how Element is mapped.
        setupAnyTypeMappings(aTypeMapping);
        setupStandardTypeMappings(aTypeMapping);
        setupCollectionsTypeMappings(aTypeMapping);
        // The legacy pass reuses the List, Set and Map QNames already given to the java.util
        // classes, so after both passes each of those QNames is registered for two families of
        // classes. How a lookup by QName alone picks between them is up to CCTypeMapping.
        setupCollections11TypeMappings(aTypeMapping);
	    // Still runs when the legacy collections pass returns early, because that pass swallows
	    // its own exceptions instead of throwing.
	    setupSoapenc11TypeMappings(aTypeMapping);
        // Runs last and does not touch aTypeMapping. It installs converters through the static
        // TypeUtils.setTypeConverter, so its effect reaches beyond this mapping and is repeated on
        // every load call.
        setupTypeConverters();
    }

    /**
     * Registers eight DOM and SAAJ node interfaces under the schema anyType. A single SchemaAny
     * set to accept any content is passed as both factory arguments of every entry. The classes
     * are loaded through classForName outside the try, so a missing SAAJ class raises
     * NoClassDefFoundError from here, not an InternalError.
     */
    private void setupAnyTypeMappings(CCTypeMapping aTypeMapping) {
        SchemaRegistry registry = SchemaRegistry.getGlobalRegistry();
        SchemaAny any = new SchemaAny(registry);
        // setAllowAny is the only call guarded here. Its SchemaException is replaced by an
        // InternalError with no message, which stops load before any class has been registered.
        try
        {
            any.setAllowAny();
        }
        catch(SchemaException ex)
        {
            throw new InternalError();
        }
        // Each element uses the lazy cache idiom. The domElementClass filled here is read again
        // when setupStandardTypeMappings registers Element a second time.
        Class classes[] =
        {
            (domNodeClass == null) ?
            (domNodeClass = classForName("org.w3c.dom.Node")) :
            domNodeClass, (domElementClass == null) ?
            (domElementClass = classForName("org.w3c.dom.Element")) :
            domElementClass, (domTextClass == null) ?
            (domTextClass = classForName("org.w3c.dom.Text")) :
            domTextClass, (commentClass == null) ?
            (commentClass = classForName("org.w3c.dom.Comment")) :
            commentClass, (cdataSectionClass == null) ?
            (cdataSectionClass = classForName("org.w3c.dom.CDATASection")) :
            cdataSectionClass, (soapElementClass == null) ?
            (soapElementClass = classForName("javax.xml.soap.SOAPElement")) :
            soapElementClass, (soapBodyElementClass == null) ?
            (soapBodyElementClass = classForName("javax.xml.soap.SOAPBodyElement")) :
            soapBodyElementClass, (soapTextClass == null) ?
            (soapTextClass = classForName("javax.xml.soap.Text")) :
            soapTextClass
        };

	// One register call per class: eight entries in all, with the same QName and the same
	// SchemaAny instance.
	for (int i=0; i<classes.length; i++)
	    aTypeMapping.register(classes[i], SchemaConstants.TYPE_ANYTYPE, any, any);
    }


    /**
     * Maps SOAP 1.1 encoding simple types to Java classes. Each registerSimpleSchemaType call
     * pairs a QName in the SOAP encoding namespace with a Java class and with a JavaType that
     * converts between text and that class, all against the global SchemaRegistry. Types without a
     * dedicated JavaType get a SimpleJavaTypeImpl built from the same class passed as the second
     * argument. Any exception becomes an InternalError carrying the bootstrap-failure message, but
     * classForName errors pass through unchanged.
     */
    private static void setupSoapenc11TypeMappings(CCTypeMapping aTypeMapping) {
	SchemaRegistry registry = SchemaRegistry.getGlobalRegistry();
	try {
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "string"), 
						  (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "boolean"), 
						  (booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass, 
						  new BooleanJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "float"), 
						  (floatClass == null) ? (floatClass = classForName("java.lang.Float")) : floatClass, 
						  new FloatJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "double"), 
						  (doubleClass == null) ? (doubleClass = classForName("java.lang.Double")) : doubleClass, 
						  new DoubleJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "decimal"), 
						  (bigDecimalClass == null) ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass, 
						  new BigDecimalJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "int"),
						  (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass,
						  new IntJavaType(), registry);
	    // short and byte have no dedicated JavaType among the imports, so a SimpleJavaTypeImpl
	    // constructed from the boxed class is used instead.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "short"),
						  (shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass,
						  new SimpleJavaTypeImpl((shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "byte"),
						  (byteClass == null) ? (byteClass = classForName("java.lang.Byte")) : byteClass, 
						  new SimpleJavaTypeImpl((byteClass == null) ? (byteClass = classForName("java.lang.Byte")) : byteClass), 
						  registry);
	    // base64, base64Binary and hexBinary all map to byte[]. The two base64 names share
	    // Base64JavaType while hexBinary uses HexBinaryJavaType, so the QName decides which text
	    // form the same byte array takes.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "base64"), 
						  (byteArrayClass == null) ? (byteArrayClass = classForName("[B")) : byteArrayClass, 
						  new Base64JavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "base64Binary"), 
						  (byteArrayClass == null) ? (byteArrayClass = classForName("[B")) : byteArrayClass, 
						  new Base64JavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "hexBinary"), 
						  (byteArrayClass == null) ? (byteArrayClass = classForName("[B")) : byteArrayClass, 
						  new HexBinaryJavaType(), registry);

	    SoapEncArray array = null;
	    array = new SoapEncArray(registry);
	    // Object[] is mapped to the SOAP-encoded Array QName through one SoapEncArray. That object
	    // is passed as both factory arguments of register, not as a JavaType, so this entry
	    // bypasses registerSimpleSchemaType.
	    aTypeMapping.register((objectArrayClass == null) ? (objectArrayClass = classForName("[Ljava.lang.Object;")) : objectArrayClass, 
				  SoapEncArray.QNAME_ARRAY, array, array);

	    // duration, time, date and the five g* types map to framework value classes, each with its
	    // own JavaType. dateTime is the exception: it maps to java.util.Calendar.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "duration"), 
						  (durationClass == null) ? (durationClass = classForName("com.jalmedex.xml.schema.types.Duration")) : durationClass, 
						  new DurationJavaType(), registry);	    

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "dateTime"), 
						  (calendarClass == null) ? (calendarClass = classForName("java.util.Calendar")) : calendarClass, 
						  new DateTimeJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "time"), 
						  (ccTimeClass == null) ? (ccTimeClass = classForName("com.jalmedex.xml.schema.types.CCTime")) : ccTimeClass, 
						  new TimeJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "date"), 
						  (ccDateClass == null) ? (ccDateClass = classForName("com.jalmedex.xml.schema.types.CCDate")) : ccDateClass, 
						  new DateJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gYearMonth"), 
						  (gYearMonthClass == null) ? (gYearMonthClass = classForName("com.jalmedex.xml.schema.types.GYearMonth")) : gYearMonthClass, 
						  new GYearMonthJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gYear"),
						 (gYearClass == null) ? (gYearClass = classForName("com.jalmedex.xml.schema.types.GYear")) : gYearClass, 
						 new GYearJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gMonthDay"), 
						  (gMonthDayClass == null) ? (gMonthDayClass = classForName("com.jalmedex.xml.schema.types.GMonthDay")) : gMonthDayClass, 
						  new GMonthDayJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gDay"),
						  (gDayClass == null) ? (gDayClass = classForName("com.jalmedex.xml.schema.types.GDay")) : gDayClass, 
						  new GDayJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gMonth"), 
						  (gMonthClass == null) ? (gMonthClass = classForName("com.jalmedex.xml.schema.types.GMonth")) : gMonthClass, 
						  new GMonthJavaType(), registry);
	    
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "base64Binary"), 
						  (byteArrayClass == null) ? (byteArrayClass = classForName("[B")) : byteArrayClass, 
						  new Base64JavaType(), registry);
	    // hexBinary is also registered for the HexBinary wrapper class, so both byte[] and
	    // HexBinary values have a hexBinary entry.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "hexBinary"), 
						  (hexBinaryClass == null) ? (hexBinaryClass = classForName("com.jalmedex.xml.schema.types.HexBinary")) : hexBinaryClass, 
						  new HexBinaryJavaType(), registry);

	    // anyURI is registered for String, URL and URI. Each AnyURIJavaType is constructed with
	    // the class of its own entry.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "anyURI"), 
						  (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, 
						  new AnyURIJavaType((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "anyURI"), 
						  (urlClass == null) ? (urlClass = classForName("java.net.URL")) : urlClass, 
						  new AnyURIJavaType((urlClass == null) ? (urlClass = classForName("java.net.URL")) : urlClass), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "anyURI"), 
						  (uriClass == null) ? (uriClass = classForName("java.net.URI")) : uriClass, 
						  new AnyURIJavaType((uriClass == null) ? (uriClass = classForName("java.net.URI")) : uriClass), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "anyURI"), 
						  (uriClass == null) ? (uriClass = classForName("java.net.URI")) : uriClass, 
						  new AnyURIJavaType((uriClass == null) ? (uriClass = classForName("java.net.URI")) : uriClass), 
						  registry);

	    // normalizedString and token map to their own wrapper classes, each with a
	    // SimpleJavaTypeImpl built from that wrapper class.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "normalizedString"), 
						  (normalizedStringClass == null) ? (normalizedStringClass = classForName("com.jalmedex.xml.schema.types.NormalizedString")) : normalizedStringClass,
						  new SimpleJavaTypeImpl((normalizedStringClass == null) ? (normalizedStringClass = classForName("com.jalmedex.xml.schema.types.NormalizedString")) : normalizedStringClass), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "token"),
						  (tokenClass == null) ? (tokenClass = classForName("com.jalmedex.xml.schema.types.Token")) : tokenClass, 
						  new SimpleJavaTypeImpl((tokenClass == null) ? (tokenClass = classForName("com.jalmedex.xml.schema.types.Token")) : tokenClass), registry);
	    // language, ENTITY, IDREFS, ENTITIES and NOTATION map to plain String. Name, NMTOKEN,
	    // NCName, NMTOKENS, ID and IDREF each map to a dedicated wrapper class, yet all of them
	    // still use StringJavaType.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "language"), 
						  (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass,
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "Name"), 
						  (nameClass == null) ? (nameClass = classForName("com.jalmedex.xml.schema.types.Name")) : nameClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "NMTOKEN"), 
						  (nmTokenClass == null) ? (nmTokenClass = classForName("com.jalmedex.xml.schema.types.NMToken")) : nmTokenClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "NCName"), 
						  (ncNameClass == null) ? (ncNameClass = classForName("com.jalmedex.xml.schema.types.NCName")) : ncNameClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "NMTOKENS"), 
						  (nmTokensClass == null) ? (nmTokensClass = classForName("com.jalmedex.xml.schema.types.NMTokens")) : nmTokensClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "ID"), 
						  (idClass == null) ? (idClass = classForName("com.jalmedex.xml.schema.types.ID")) : idClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "IDREF"), 
						  (idrefClass == null) ? (idrefClass = classForName("com.jalmedex.xml.schema.types.IDREF")) : idrefClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "ENTITY"), 
						  (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "IDREFS"), 
						  (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "ENTITIES"), 
						  (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "NOTATION"), 
						  (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, 
						  new StringJavaType(), registry);
	    // All five unbounded integer variants map to BigInteger. Sign limits such as those of
	    // positiveInteger or negativeInteger appear only in the QName, not in the Java class.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "integer"), 
						  (bigIntegerClass == null) ? (bigIntegerClass = classForName("java.math.BigInteger")) : bigIntegerClass, 
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "nonPositiveInteger"), 
						  (bigIntegerClass == null) ? (bigIntegerClass = classForName("java.math.BigInteger")) : bigIntegerClass,
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "negativeInteger"),
						  (bigIntegerClass == null) ? (bigIntegerClass = classForName("java.math.BigInteger")) : bigIntegerClass, 
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "nonNegativeInteger"), 
						  (bigIntegerClass == null) ? (bigIntegerClass = classForName("java.math.BigInteger")) : bigIntegerClass, 
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "positiveInteger"), 
						  (bigIntegerClass == null) ? (bigIntegerClass = classForName("java.math.BigInteger")) : bigIntegerClass,
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "long"), 
						  (longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass,
						  new SimpleJavaTypeImpl((longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass), 
						  registry);
	    // Each unsigned type maps to a wider signed Java type. unsignedInt's maximum, 4294967295,
	    // exceeds Integer.MAX_VALUE (2147483647), so it needs Long. unsignedShort (up to 65535)
	    // fits Integer, unsignedByte (up to 255) fits Short, and unsignedLong (up to
	    // 18446744073709551615) needs BigInteger.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "unsignedLong"), 
						  (bigIntegerClass == null) ? (bigIntegerClass = classForName("java.math.BigInteger")) : bigIntegerClass,
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "unsignedInt"), 
						  (longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass,
						  new SimpleJavaTypeImpl((longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "unsignedShort"), 
						  (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass,
						  new SimpleJavaTypeImpl((integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass),
						  registry);
	    aTypeMapping.registerSimpleSchemaType(
						  new QName("http://schemas.xmlsoap.org/soap/encoding/", "unsignedByte"), 
						  (shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass,
						  new SimpleJavaTypeImpl((shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass),
						  registry); 
	   

	} catch (Exception ex) {
	    // Any checked or runtime exception from the calls above becomes an InternalError with the
	    // localized bootstrap message. Only the cause's message text is carried over; the cause
	    // object is not attached.
	    throw new InternalError(resources.msg("typemappings.error.bootstrap_failed", ex.getMessage()));


	}
    }

    /**
     * Registers Throwable, InetAddress, char, DOM Element and Document, and the CORBA value types
     * under the framework's extension QNames. Most entries use register with one factory object
     * passed twice; char instead uses registerSimpleSchemaType with a CharJavaType. Failures
     * become an InternalError, except for Inet4Address, which is optional.
     */
    private static void setupStandardTypeMappings(CCTypeMapping aTypeMapping) {
        SchemaRegistry registry = SchemaRegistry.getGlobalRegistry();
	try {
            CCSerializableFactory factory = null;
        factory = new ThrowableSerializableFactory();
        aTypeMapping.register((throwableClass == null) ?
                              (throwableClass = classForName("java.lang.Throwable")) : 
				  throwableClass,
                              CCSoapConstants.QNAME_DEFAULT_ERROR_TYPE, factory, factory);
        factory = new InetAddressSerializableFactory();
        aTypeMapping.register((inetAddressClass == null) ?
                              (inetAddressClass = classForName("java.net.InetAddress")) : 
				  inetAddressClass,
                              new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                                        "InetAddress"), factory, factory);
        // Inet4Address is loaded with Class.forName directly rather than classForName, so a
        // missing class throws ClassNotFoundException, which the inner catch discards. When found,
        // it shares the InetAddress QName and gets its own new factory.
        try {
        	Class inet4AddressClass = Class.forName("java.net.Inet4Address");

		factory = new InetAddressSerializableFactory();
            aTypeMapping.register(inet4AddressClass,
                                  new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                                            "InetAddress"), factory, factory);

	} catch (Exception ignored) {
	}


        // One CharJavaType instance backs all five char entries: Character and char under the
        // extension char QName, Character under the CORBA Char QName, and both again under the XML
        // Schema string QName. char.class is used directly because Class.forName cannot load a
        // primitive type.
        JavaType jtype = new CharJavaType();
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                          "char"), (characterClass == null) ?
				(characterClass = classForName("java.lang.Character")) :
			  	characterClass, jtype, registry);
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                          "char"), char.class, jtype, registry);
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd",
                          "Char"), (characterClass == null) ?
				(characterClass = classForName("java.lang.Character")) :
				characterClass, jtype, registry);
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://www.w3.org/2001/XMLSchema", 
                          "string"), (characterClass == null) ?
				(characterClass = classForName("java.lang.Character")) :
				characterClass, jtype, registry);
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://www.w3.org/2001/XMLSchema", 
                          "string"), char.class, jtype, registry);

	// ObjectReference, and CorbaTypeCode further down, are registered with null for both
	// factories, so these entries hold only the pairing of class and QName.
	aTypeMapping.register((objectReferenceClass == null) ?
                              (objectReferenceClass = classForName("com.jalmedex.xml.schema.types.ObjectReference")) :
                              objectReferenceClass,
                              new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd",
                                        "ObjectReference"), null, null);

        // domElementClass is already cached by setupAnyTypeMappings, which load calls first, so no
        // lookup happens here.
        factory = new ElementSerializableFactory();
        aTypeMapping.register((domElementClass == null) ?
                              (domElementClass = classForName("org.w3c.dom.Element")) :
				  domElementClass,
                              SerializationConstants.JALMEDEX_DOMELEMENT_TYPE,
                              factory, factory);
        factory = new DocumentSerializableFactory();
        aTypeMapping.register((domDocumentClass == null) ?
                              (domDocumentClass = classForName("org.w3c.dom.Document")) :
				  domDocumentClass,
                              SerializationConstants.JALMEDEX_DOMDOCUMENT_TYPE,
                              factory, factory);

        factory = new CorbaAnyClientSerializationFactory();
        aTypeMapping.register((corbaAnyClass == null) ?
                              (corbaAnyClass = classForName("com.jalmedex.xml.schema.types.CorbaAny")) :
				  corbaAnyClass, 
                              CorbaSerializationConstants.JALMEDEX_CORBA_ANY_TYPE,
                              factory, factory);

	aTypeMapping.register((corbaTypeCodeClass == null) ?
                              (corbaTypeCodeClass = classForName("com.jalmedex.xml.schema.types.CorbaTypeCode")) :
				  corbaTypeCodeClass, 
                              CorbaSerializationConstants.JALMEDEX_CORBA_TYPECODE_TYPE,
                null, null);
	} catch (Exception ex) {
	    // Same handling as in the SOAP encoding pass: the exception's message is wrapped in an
	    // InternalError with the bootstrap message.
	    throw new InternalError(resources.msg("typemappings.error.bootstrap_failed", ex.getMessage()));

	}
    }


    /**
     * Registers java.util collection types under three shared QNames, List, Set and Map, so every
     * list-like class, including Vector and Collection, is paired with List. Each register call
     * gets a freshly constructed factory, so no factory instance is shared between two classes.
     */
    private static void setupCollectionsTypeMappings(CCTypeMapping aTypeMapping) {
	try {
            CCSerializableFactory listFactory = null;
            QName listType = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List");
            listFactory = new ListSerializationFactory();
            aTypeMapping.register((listClass == null) ? (listClass = classForName("java.util.List")) : listClass, listType, listFactory, listFactory);

            listFactory = new ListSerializationFactory();
            aTypeMapping.register((arrayListClass == null) ? (arrayListClass = classForName("java.util.ArrayList")) : arrayListClass, listType, listFactory, listFactory);

            listFactory = new ListSerializationFactory();
            aTypeMapping.register((linkedListClass == null) ? (linkedListClass = classForName("java.util.LinkedList")) : linkedListClass, listType, listFactory, listFactory);

            listFactory = new ListSerializationFactory();
            aTypeMapping.register((vectorClass == null) ? (vectorClass = classForName("java.util.Vector")) : vectorClass, listType, listFactory, listFactory);

            listFactory = new ListSerializationFactory();
            aTypeMapping.register((collectionClass == null) ? (collectionClass = classForName("java.util.Collection")) : collectionClass, listType, listFactory, listFactory);

            CCSerializableFactory setFactory = null;
            QName setType = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Set");
            setFactory = new SetSerializationFactory();
            aTypeMapping.register((setClass == null) ? (setClass = classForName("java.util.Set")) : setClass, setType, setFactory, setFactory);
            setFactory = new SetSerializationFactory();
            aTypeMapping.register((hashSetClass == null) ? (hashSetClass = classForName("java.util.HashSet")) : hashSetClass, setType, setFactory, setFactory);
            setFactory = new SetSerializationFactory();
            aTypeMapping.register((treeSetClass == null) ? (treeSetClass = classForName("java.util.TreeSet")) : treeSetClass, setType, setFactory, setFactory);
            setFactory = new SetSerializationFactory(((sortedSetClass == null) ? (sortedSetClass = classForName("java.util.SortedSet")) : sortedSetClass), ((treeSetClass == null) ? (treeSetClass = classForName("java.util.TreeSet")) : treeSetClass), setType);
            aTypeMapping.register((sortedSetClass == null) ? (sortedSetClass = classForName("java.util.SortedSet")) : sortedSetClass, setType, setFactory, setFactory); // SortedSet is abstract



            CCSerializableFactory mapFactory = null;
            // Map, HashMap, TreeMap, Hashtable and SortedMap all share the Map QName, mirroring
            // the List and Set groups above.
            QName mapType = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map");
            mapFactory = new MapSerializationFactory();
            aTypeMapping.register((mapClass == null) ? (mapClass = classForName("java.util.Map")) : mapClass, mapType, mapFactory, mapFactory);
            mapFactory = new MapSerializationFactory();
            aTypeMapping.register((hashMapClass == null) ? (hashMapClass = classForName("java.util.HashMap")) : hashMapClass, mapType, mapFactory, mapFactory);
            mapFactory = new MapSerializationFactory();
            aTypeMapping.register((treeMapClass == null) ? (treeMapClass = classForName("java.util.TreeMap")) : treeMapClass, mapType, mapFactory, mapFactory);
            mapFactory = new MapSerializationFactory();
            aTypeMapping.register((hashtableClass == null) ? (hashtableClass = classForName("java.util.Hashtable")) : hashtableClass, mapType, mapFactory, mapFactory);
            mapFactory = new MapSerializationFactory(((sortedMapClass == null) ? (sortedMapClass = classForName("java.util.SortedMap")) : sortedMapClass), ((treeMapClass == null) ? (treeMapClass = classForName("java.util.TreeMap")) : treeMapClass) , mapType);
            aTypeMapping.register((sortedMapClass == null) ? (sortedMapClass = classForName("java.util.SortedMap")) : sortedMapClass, mapType, mapFactory, mapFactory); // SortedMap is abstract


            // Properties extends Hashtable but gets its own factory and its own QName, separate
            // from the Map entries above.
            CCSerializableFactory factory = new CCPropertiesSerializationFactory();
            aTypeMapping.register((propertiesClass == null) ? (propertiesClass = classForName("java.util.Properties")) : propertiesClass,
                     CCPropertiesSerializationFactory.QNAME_PROPERTIES_TYPE,
                     factory, factory);

	} catch (Exception ex) {
	    // Same conversion to InternalError as the other passes; a missing java.util class would
	    // instead surface as NoClassDefFoundError from classForName.
	    throw new InternalError(resources.msg("typemappings.error.bootstrap_failed", ex.getMessage()));

	}
    }


    /**
     * Registers the legacy 1.1-style collection classes under the same List, Set and Map QNames as
     * the java.util ones. Their factory classes are loaded by name and created through
     * newInstance, so this class compiles without them. The locals declared here shadow the static
     * cache fields of the same names, so this method neither reads nor fills those caches.
     */
    private static void setupCollections11TypeMappings(CCTypeMapping aTypeMapping) {
            Class collectionClass, listClass, arrayListClass, linkedListClass, 
		setClass, hashSetClass, treeSetClass, mapClass, hashMapClass, treeMapClass;

            // the collections classes are optional; registration is skipped if any is missing
            try {

		// All ten collection classes and the three factory classes are looked up before the first
		// register call, which is why a missing class leaves the mapping unchanged.
		collectionClass = Class.forName("com.sun.java.util.collections.Collection");
		listClass = Class.forName("com.sun.java.util.collections.List");
		arrayListClass = Class.forName("com.sun.java.util.collections.ArrayList");
		linkedListClass = Class.forName("com.sun.java.util.collections.LinkedList");
		setClass = Class.forName("com.sun.java.util.collections.Set");
		hashSetClass = Class.forName("com.sun.java.util.collections.HashSet");
		treeSetClass = Class.forName("com.sun.java.util.collections.TreeSet");
		mapClass = Class.forName("com.sun.java.util.collections.Map");
		hashMapClass = Class.forName("com.sun.java.util.collections.HashMap");
		treeMapClass = Class.forName("com.sun.java.util.collections.TreeMap");

		Class listFactoryClass, setFactoryClass, mapFactoryClass;
		listFactoryClass = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.List11SerializationFactory");
		setFactoryClass = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.Set11SerializationFactory");
		mapFactoryClass = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.Map11SerializationFactory");

		CCSerializableFactory listFactory = null;
		// newInstance runs the factory's no-argument constructor, and each register call gets its
		// own instance. A failure at a later newInstance, after earlier register calls, leaves
		// those earlier entries in place.
		listFactory = (CCSerializableFactory) listFactoryClass.newInstance();
		aTypeMapping.register(listClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List"),
				      listFactory, listFactory);

		listFactory = (CCSerializableFactory) listFactoryClass.newInstance();
		aTypeMapping.register(arrayListClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List"),
				      listFactory, listFactory);

		listFactory = (CCSerializableFactory) listFactoryClass.newInstance();
		aTypeMapping.register(linkedListClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List"),
				      listFactory, listFactory);

		listFactory = (CCSerializableFactory) listFactoryClass.newInstance();
		aTypeMapping.register(collectionClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List"),
				      listFactory, listFactory);


		CCSerializableFactory setFactory = null;
		setFactory = (CCSerializableFactory) setFactoryClass.newInstance();
		aTypeMapping.register(setClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Set"),
				      setFactory, setFactory);

		setFactory = (CCSerializableFactory) setFactoryClass.newInstance();
		aTypeMapping.register(hashSetClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Set"),
				      setFactory, setFactory);

		setFactory = (CCSerializableFactory) setFactoryClass.newInstance();
		aTypeMapping.register(treeSetClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Set"),
				      setFactory, setFactory);


		CCSerializableFactory mapFactory = null;
		mapFactory = (CCSerializableFactory) mapFactoryClass.newInstance();
		aTypeMapping.register(mapClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map"),
				      mapFactory, mapFactory);

                mapFactory = (CCSerializableFactory) mapFactoryClass.newInstance();
                aTypeMapping.register(hashMapClass,
                            new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map"),
                            mapFactory, mapFactory);

		mapFactory = (CCSerializableFactory) mapFactoryClass.newInstance();
		aTypeMapping.register(hashMapClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map"),
				      mapFactory, mapFactory);

		mapFactory = (CCSerializableFactory) mapFactoryClass.newInstance();
		aTypeMapping.register(treeMapClass, 
				      new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map"),
				      mapFactory, mapFactory);

	    } catch (Exception ex) {
		// Any exception ends this pass quietly. load then continues with the SOAP encoding pass.
		return;
	    }
	}

    /**
     * Installs a single SoapElementTypeConverter instance for both javax.xml.soap.Node and
     * org.w3c.dom.Node through the static TypeUtils. This is a global setting, not part of the
     * mapping being loaded.
     */
    private static void setupTypeConverters() {
		TypeConverter typeConverter = new SoapElementTypeConverter();

		// soapNodeClass is loaded here for the first time. domNodeClass on the next line is
		// already cached by setupAnyTypeMappings.
		TypeUtils.setTypeConverter((soapNodeClass == null) ? (soapNodeClass = classForName("javax.xml.soap.Node")) : soapNodeClass, typeConverter);
                TypeUtils.setTypeConverter((domNodeClass == null) ? (domNodeClass = classForName("org.w3c.dom.Node")) : domNodeClass, typeConverter);
	}

    // Loads a class by name; a missing class becomes a NoClassDefFoundError
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // NoClassDefFoundError is an Error, not an Exception, so it escapes the catch
            // (Exception) blocks of the setup methods and aborts load without the localized
            // bootstrap message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
