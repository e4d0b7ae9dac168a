/*
 * Fills a CCTypeMapping with the default links between Java classes, XML schema type QNames and
 * the factories or simple-type handlers that convert between them, and installs node type
 * converters in TypeUtils. load is the only public entry point and runs a fixed sequence of
 * private setup steps that all write into the one mapping passed in. Several steps share the
 * global SchemaRegistry for schema definitions. The required groups turn any failure into an
 * InternalError, so a broken bootstrap stops loading. The Inet4Address and 1.1-collections groups
 * swallow their exceptions and skip. The converter step changes static TypeUtils state, so its
 * effect reaches beyond the given mapping.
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
import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.CorbaAny;
import com.jalmedex.xml.schema.types.CorbaTypeCode;
import com.jalmedex.xml.schema.types.Duration;
import com.jalmedex.xml.schema.types.GDay;
import com.jalmedex.xml.schema.types.GMonth;
import com.jalmedex.xml.schema.types.GMonthDay;
import com.jalmedex.xml.schema.types.GYear;
import com.jalmedex.xml.schema.types.GYearMonth;
import com.jalmedex.xml.schema.types.HexBinary;
import com.jalmedex.xml.schema.types.ID;
import com.jalmedex.xml.schema.types.IDREF;
import com.jalmedex.xml.schema.types.NCName;
import com.jalmedex.xml.schema.types.NMToken;
import com.jalmedex.xml.schema.types.NMTokens;
import com.jalmedex.xml.schema.types.Name;
import com.jalmedex.xml.schema.types.NormalizedString;
import com.jalmedex.xml.schema.types.ObjectReference;
import com.jalmedex.xml.schema.types.Token;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
     * Message helper for this class, used only to build the InternalError texts under the key
     * typemappings.error.bootstrap_failed when a setup group fails.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(DefaultTypeMappings.class);


    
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
        // The java.util collections are registered before the 1.1 collection classes, but the two
        // groups use different Java classes, so neither overwrites the other's class entries.
        setupCollectionsTypeMappings(aTypeMapping);
        setupCollections11TypeMappings(aTypeMapping);
	    // SOAP 1.1 encoding types come after the standard group, so their class entries (String,
	    // byte[], Integer and others) are added on top of whatever the earlier steps registered
	    // for the same classes.
	    setupSoapenc11TypeMappings(aTypeMapping);
        // Runs last and does not use aTypeMapping, so calling load on several mappings sets the
        // same process-wide converters again each time.
        setupTypeConverters();
    }

    /**
     * Builds one SchemaAny that accepts any content and registers it as both serializer and
     * deserializer factory for the DOM and SAAJ node types under the XML Schema anyType.
     */
    private void setupAnyTypeMappings(CCTypeMapping aTypeMapping) {
        SchemaRegistry registry = SchemaRegistry.getGlobalRegistry();
        SchemaAny any = new SchemaAny(registry);
        try
        {
            // A SchemaException here is rethrown as an InternalError that carries neither message
            // nor cause, unlike the other groups, which pass a message built from the exception.
            any.setAllowAny();
        }
        catch(SchemaException ex)
        {
            throw new InternalError();
        }
        // Covers both the DOM interfaces and their SAAJ counterparts; the same SchemaAny instance
        // is shared by all eight entries.
        Class classes[] =
        {
            org.w3c.dom.Node.class,
            Element.class,
            org.w3c.dom.Text.class,
            Comment.class,
            CDATASection.class,
            SOAPElement.class,
            SOAPBodyElement.class,
            javax.xml.soap.Text.class
        };

	// The same object is passed twice because SchemaAny serves as both the serializer and the
	// deserializer factory for each class.
	for (int i=0; i<classes.length; i++)
	    aTypeMapping.register(classes[i], SchemaConstants.TYPE_ANYTYPE, any, any);
    }


    /**
     * Registers simple types in the SOAP 1.1 encoding namespace, each local name paired with a
     * Java class and a JavaType handler. Many names share a Java class; String alone backs string,
     * language, ENTITY, IDREFS, ENTITIES and NOTATION. Which name a class-to-QName lookup returns
     * is then up to CCTypeMapping. All calls sit in one try, so the first failing registration
     * stops the rest, and the earlier ones stay registered.
     */
    private static void setupSoapenc11TypeMappings(CCTypeMapping aTypeMapping) {
	SchemaRegistry registry = SchemaRegistry.getGlobalRegistry();
	try {
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "string"), 
						  String.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "boolean"), 
						  Boolean.class, 
						  new BooleanJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "float"), 
						  Float.class, 
						  new FloatJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "double"), 
						  Double.class, 
						  new DoubleJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "decimal"), 
						  BigDecimal.class, 
						  new BigDecimalJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "int"),
						  Integer.class,
						  new IntJavaType(), registry);
	    // short and byte have no dedicated handler class and use the generic SimpleJavaTypeImpl
	    // bound to the wrapper class.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "short"),
						  Short.class,
						  new SimpleJavaTypeImpl(Short.class), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "byte"),
						  Byte.class, 
						  new SimpleJavaTypeImpl(Byte.class), 
						  registry);
	    // byte[] is bound here to base64, base64Binary and hexBinary, with the Base64 handler for
	    // the first two and the hex handler for the third.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "base64"), 
						  byte[].class, 
						  new Base64JavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "base64Binary"), 
						  byte[].class, 
						  new Base64JavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "hexBinary"), 
						  byte[].class, 
						  new HexBinaryJavaType(), registry);

	    // SoapEncArray is built with the registry and is used as both factories for Object[] under
	    // SoapEncArray.QNAME_ARRAY, so every object array goes through the SOAP-encoded array
	    // form.
	    SoapEncArray array = null;
	    array = new SoapEncArray(registry);
	    aTypeMapping.register(Object[].class, 
				  SoapEncArray.QNAME_ARRAY, array, array);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "duration"), 
						  Duration.class, 
						  new DurationJavaType(), registry);	    

	    // dateTime maps to java.util.Calendar, while time and date below use the separate CCTime
	    // and CCDate classes.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "dateTime"), 
						  Calendar.class, 
						  new DateTimeJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "time"), 
						  CCTime.class, 
						  new TimeJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "date"), 
						  CCDate.class, 
						  new DateJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gYearMonth"), 
						  GYearMonth.class, 
						  new GYearMonthJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gYear"),
						 GYear.class, 
						 new GYearJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gMonthDay"), 
						  GMonthDay.class, 
						  new GMonthDayJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gDay"),
						  GDay.class, 
						  new GDayJavaType(), registry);

	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "gMonth"), 
						  GMonth.class, 
						  new GMonthJavaType(), registry);
	    
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "base64Binary"), 
						  byte[].class, 
						  new Base64JavaType(), registry);
	    // Unlike the earlier hexBinary entry, this one binds the HexBinary wrapper class rather
	    // than byte[].
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "hexBinary"), 
						  HexBinary.class, 
						  new HexBinaryJavaType(), registry);

	    // anyURI is registered once per target class, String, URL and URI, each with an
	    // AnyURIJavaType bound to that class so it knows which Java type to produce.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "anyURI"), 
						  String.class, 
						  new AnyURIJavaType(String.class), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "anyURI"), 
						  URL.class, 
						  new AnyURIJavaType(URL.class), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "anyURI"), 
						  URI.class, 
						  new AnyURIJavaType(URI.class), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "anyURI"), 
						  URI.class, 
						  new AnyURIJavaType(URI.class), 
						  registry);

	    // normalizedString and token use SimpleJavaTypeImpl bound to their own wrapper classes.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "normalizedString"), 
						  NormalizedString.class,
						  new SimpleJavaTypeImpl(NormalizedString.class), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "token"),
						  Token.class, 
						  new SimpleJavaTypeImpl(Token.class), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "language"), 
						  String.class,
						  new StringJavaType(), registry);
	    // Name, NMTOKEN, NCName, NMTOKENS, ID and IDREF get their own wrapper classes but share
	    // StringJavaType as the handler, unlike normalizedString and token above.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "Name"), 
						  Name.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "NMTOKEN"), 
						  NMToken.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "NCName"), 
						  NCName.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "NMTOKENS"), 
						  NMTokens.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "ID"), 
						  ID.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "IDREF"), 
						  IDREF.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "ENTITY"), 
						  String.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "IDREFS"), 
						  String.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "ENTITIES"), 
						  String.class, 
						  new StringJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "NOTATION"), 
						  String.class, 
						  new StringJavaType(), registry);
	    // All integer-family names map to BigInteger. It has no size or sign bound, so the Java
	    // type alone does not enforce ranges such as positiveInteger; both -5 and 5 are
	    // representable.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "integer"), 
						  BigInteger.class, 
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "nonPositiveInteger"), 
						  BigInteger.class,
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "negativeInteger"),
						  BigInteger.class, 
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "nonNegativeInteger"), 
						  BigInteger.class, 
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "positiveInteger"), 
						  BigInteger.class,
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "long"), 
						  Long.class,
						  new SimpleJavaTypeImpl(Long.class), 
						  registry);
	    // Unsigned types are widened to the next larger Java type so their maximum fits.
	    // unsignedLong 18446744073709551615 exceeds Long.MAX_VALUE 9223372036854775807,
	    // unsignedInt 4294967295 exceeds Integer.MAX_VALUE 2147483647, unsignedShort 65535 exceeds
	    // Short.MAX_VALUE 32767, and unsignedByte 255 exceeds Byte.MAX_VALUE 127.
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "unsignedLong"), 
						  BigInteger.class,
						  new BigIntegerJavaType(), registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "unsignedInt"), 
						  Long.class,
						  new SimpleJavaTypeImpl(Long.class), 
						  registry);
	    aTypeMapping.registerSimpleSchemaType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "unsignedShort"), 
						  Integer.class,
						  new SimpleJavaTypeImpl(Integer.class),
						  registry);
	    aTypeMapping.registerSimpleSchemaType(
						  new QName("http://schemas.xmlsoap.org/soap/encoding/", "unsignedByte"), 
						  Short.class,
						  new SimpleJavaTypeImpl(Short.class),
						  registry); 
	   

	} catch (Exception ex) {
	    // Any registration failure becomes an InternalError whose text includes ex.getMessage(),
	    // which may be null; the original exception is not attached as the cause.
	    throw new InternalError(resources.msg("typemappings.error.bootstrap_failed", ex.getMessage()));


	}
    }

    /**
     * Registers non-schema types under the project's own extension namespaces: Throwable,
     * InetAddress, char, CORBA object references, Any and TypeCode, and DOM Element and Document.
     * An outer try turns any failure into an InternalError, while an inner try keeps the optional
     * Inet4Address entry from aborting the rest.
     */
    private static void setupStandardTypeMappings(CCTypeMapping aTypeMapping) {
        SchemaRegistry registry = SchemaRegistry.getGlobalRegistry();
	try {
            CCSerializableFactory factory = null;
        // Throwable and its subclasses are mapped to the default error type QName with a factory
        // from this package; one instance serves as both serializer and deserializer factory.
        factory = new ThrowableSerializableFactory();
        aTypeMapping.register(Throwable.class,
                              CCSoapConstants.QNAME_DEFAULT_ERROR_TYPE, factory, factory);
        factory = new InetAddressSerializableFactory();
        aTypeMapping.register(InetAddress.class,
                              new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                                        "InetAddress"), factory, factory);
        // Inet4Address is found by name and given the same InetAddress QName with its own factory
        // instance. Any Exception in lookup or registration is ignored, so then only the
        // InetAddress entry exists.
        try {
        	Class inet4AddressClass = Class.forName("java.net.Inet4Address");

		factory = new InetAddressSerializableFactory();
            aTypeMapping.register(inet4AddressClass,
                                  new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                                            "InetAddress"), factory, factory);

	} catch (Exception ignored) {
	}


        // A single CharJavaType instance is shared by all five char registrations below.
        JavaType jtype = new CharJavaType();
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                          "char"), Character.class, jtype, registry);
        // Both the wrapper Character and the primitive char are registered, so fields and
        // parameters declared as char find an entry as well.
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-types.xsd",
                          "char"), char.class, jtype, registry);
        // The same handler is also bound to the Char name in the CORBA types namespace, so values
        // typed either way are read as Character.
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd",
                          "Char"), Character.class, jtype, registry);
        // Binding Character and char to the XML Schema string type lets a char be read from or
        // written as a plain xsd:string as well as the extension char types.
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://www.w3.org/2001/XMLSchema", 
                          "string"), Character.class, jtype, registry);
        aTypeMapping.registerSimpleSchemaType(
                new QName("http://www.w3.org/2001/XMLSchema", 
                          "string"), char.class, jtype, registry);

	// ObjectReference, and CorbaTypeCode below, are registered with null factories, so only the
	// class-to-QName link is recorded here and no serializer or deserializer is supplied.
	aTypeMapping.register(ObjectReference.class,
                              new QName("http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd",
                                        "ObjectReference"), null, null);

        factory = new ElementSerializableFactory();
        aTypeMapping.register(Element.class,
                              SerializationConstants.JALMEDEX_DOMELEMENT_TYPE,
                              factory, factory);
        // Document gets its own QName and factory, separate from the Element entry above, so a
        // whole document and a single element are written as different types.
        factory = new DocumentSerializableFactory();
        aTypeMapping.register(Document.class,
                              SerializationConstants.JALMEDEX_DOMDOCUMENT_TYPE,
                              factory, factory);

        // CORBA Any values use the client-side serialization factory under the CORBA Any type
        // QName.
        factory = new CorbaAnyClientSerializationFactory();
        aTypeMapping.register(CorbaAny.class, 
                              CorbaSerializationConstants.JALMEDEX_CORBA_ANY_TYPE,
                              factory, factory);

	aTypeMapping.register(CorbaTypeCode.class, 
                              CorbaSerializationConstants.JALMEDEX_CORBA_TYPECODE_TYPE,
                null, null);
	} catch (Exception ex) {
	    // Same handling as the SOAP encoding group: any failure, including in factory
	    // construction, aborts the remaining standard registrations with an InternalError.
	    throw new InternalError(resources.msg("typemappings.error.bootstrap_failed", ex.getMessage()));

	}
    }


    /**
     * Maps java.util collection interfaces and concrete classes onto three shared QNames, List,
     * Set and Map, with a new factory instance for each class. Properties gets a QName of its own.
     * Because many classes share one QName, each factory needs to know which concrete class to
     * build on deserialization.
     */
    private static void setupCollectionsTypeMappings(CCTypeMapping aTypeMapping) {
	try {
            CCSerializableFactory listFactory = null;
            QName listType = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "List");
            listFactory = new ListSerializationFactory();
            aTypeMapping.register(List.class, listType, listFactory, listFactory);

            listFactory = new ListSerializationFactory();
            aTypeMapping.register(ArrayList.class, listType, listFactory, listFactory);

            listFactory = new ListSerializationFactory();
            aTypeMapping.register(LinkedList.class, listType, listFactory, listFactory);

            listFactory = new ListSerializationFactory();
            aTypeMapping.register(Vector.class, listType, listFactory, listFactory);

            listFactory = new ListSerializationFactory();
            // Collection shares the List QName, so a value declared only as Collection is handled
            // by the list factory.
            aTypeMapping.register(Collection.class, listType, listFactory, listFactory);

            CCSerializableFactory setFactory = null;
            QName setType = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Set");
            setFactory = new SetSerializationFactory();
            aTypeMapping.register(Set.class, setType, setFactory, setFactory);
            setFactory = new SetSerializationFactory();
            aTypeMapping.register(HashSet.class, setType, setFactory, setFactory);
            setFactory = new SetSerializationFactory();
            aTypeMapping.register(TreeSet.class, setType, setFactory, setFactory);
            // The three-argument constructor names SortedSet as the declared type and TreeSet as
            // the class to build, because an interface cannot be instantiated.
            setFactory = new SetSerializationFactory(SortedSet.class, TreeSet.class, setType);
            aTypeMapping.register(SortedSet.class, setType, setFactory, setFactory); // SortedSet is abstract



            CCSerializableFactory mapFactory = null;
            QName mapType = new QName("http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd", "Map");
            mapFactory = new MapSerializationFactory();
            aTypeMapping.register(Map.class, mapType, mapFactory, mapFactory);
            mapFactory = new MapSerializationFactory();
            aTypeMapping.register(HashMap.class, mapType, mapFactory, mapFactory);
            mapFactory = new MapSerializationFactory();
            aTypeMapping.register(TreeMap.class, mapType, mapFactory, mapFactory);
            mapFactory = new MapSerializationFactory();
            // Hashtable is grouped with the other Map types under the shared Map QName.
            aTypeMapping.register(Hashtable.class, mapType, mapFactory, mapFactory);
            // As with SortedSet, SortedMap is paired with TreeMap as the concrete class to build.
            mapFactory = new MapSerializationFactory(SortedMap.class, TreeMap.class , mapType);
            aTypeMapping.register(SortedMap.class, mapType, mapFactory, mapFactory); // SortedMap is abstract


            // Properties is registered apart from the Map group, with the factory's own QName
            // constant, even though Properties extends Hashtable.
            CCSerializableFactory factory = new CCPropertiesSerializationFactory();
            aTypeMapping.register(Properties.class,
                     CCPropertiesSerializationFactory.QNAME_PROPERTIES_TYPE,
                     factory, factory);

	} catch (Exception ex) {
	    throw new InternalError(resources.msg("typemappings.error.bootstrap_failed", ex.getMessage()));

	}
    }


    /**
     * Registers the separate 1.1 collection classes under the same List, Set and Map QNames as the
     * java.util group, using factories loaded by name. Everything is optional: any Exception ends
     * the method quietly.
     */
    private static void setupCollections11TypeMappings(CCTypeMapping aTypeMapping) {
            Class collectionClass, listClass, arrayListClass, linkedListClass, 
		setClass, hashSetClass, treeSetClass, mapClass, hashMapClass, treeMapClass;

            // the collections classes are optional; registration is skipped if any is missing
            try {

		// Every class and factory class is looked up before the first register call, so if any
		// collections 1.1 class cannot be found, nothing from this method is registered.
		// Class.forName is called directly, because its ClassNotFoundException is an Exception
		// and reaches the catch below, while NoClassDefFoundError would not.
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

		// The factory classes are also loaded by name, so this class does not reference the
		// collections11 factory package at compile time.
		Class listFactoryClass, setFactoryClass, mapFactoryClass;
		listFactoryClass = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.List11SerializationFactory");
		setFactoryClass = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.Set11SerializationFactory");
		mapFactoryClass = Class.forName("com.jalmedex.serialization.builtin.javautil.collections11.Map11SerializationFactory");

		CCSerializableFactory listFactory = null;
		// A new factory instance is made for each registration, as in the java.util group.
		// newInstance can throw InstantiationException or IllegalAccessException. Those are
		// Exceptions, so a failure here or in a register call ends the method after some classes
		// are already registered, leaving a partial set.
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
		// Collection is mapped to the List QName, matching the java.util group. Only ten 1.1
		// classes are handled, so there are no sorted-interface, Vector or Hashtable entries.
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
		// Returns with no log or signal, so the caller cannot tell whether the 1.1 mappings were
		// installed.
		return;
	    }
	}

    /**
     * One SoapElementTypeConverter instance is shared for both the SAAJ and DOM Node types. It is
     * stored in static TypeUtils state, so it applies process-wide rather than to a particular
     * CCTypeMapping.
     */
    private static void setupTypeConverters() {
		TypeConverter typeConverter = new SoapElementTypeConverter();

		TypeUtils.setTypeConverter(javax.xml.soap.Node.class, typeConverter);
                TypeUtils.setTypeConverter(org.w3c.dom.Node.class, typeConverter);
	}
}
