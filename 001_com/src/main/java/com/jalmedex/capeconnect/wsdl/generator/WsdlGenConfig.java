/*
 * Holds the string and int constants that the WSDL and schema generator shares. These cover WSDL
 * 1.1 element and attribute names with their SOAP and MIME bindings, XML Schema node names,
 * namespace prefixes with their declaring attributes and URIs, default URIs and format strings,
 * and names for the type-mapping and application files. Helpers such as WsdlUtils read these
 * values to build names; generatePartTypeName, for one, puts XSD_IDENTIFIER, a cc prefix or
 * XSD1_IDENTIFIER in front of a schema type name. Every field is a compile-time constant, so javac
 * copies its value into each class that uses it, and a changed value takes effect there only after
 * those classes are recompiled.
 */
package com.jalmedex.capeconnect.wsdl.generator;

/**
 * Constants used by the generator.
 */
public interface WsdlGenConfig {

    /**
     * Interface fields are implicitly public, static and final, so this key and the next one are
     * constants even without the modifiers the rest of the interface spells out.
     */
    String PROP_WSI_AP_INLINE = "wsi.ap.inline.schema"; 

    String PROP_WSI_AP_NO_IMPORT = "wsi.ap.no.import";
    
    // Service Types
    public static final int EJB_SERVICE            = 100;
    /**
     * These codes and EJB_SERVICE above are plain consecutive ints starting at 100 rather than an
     * enum, so the compiler accepts any int where a service type is expected, and a new kind needs
     * a number not already taken.
     */
    public static final int JC_SERVICE             = 101;
    public static final int CORBA_SERVICE          = 102;

    // Schema URls
    public static final String SCHEMA_XSD_1999     = "http://www.w3.org/1999/XMLSchema";
    /**
     * With the 1999 URI above, these are namespace URIs of successive XML Schema drafts and the
     * final 2001 Recommendation; SCHEMA_NAMESPACE_URI further down picks the 2001 one.
     */
    public static final String SCHEMA_XSD_2000     = "http://www.w3.org/2000/10/XMLSchema";
    public static final String SCHEMA_XSD_2001     = "http://www.w3.org/2001/XMLSchema";

    /**
     * WS-I swaRef support: the namespace, the prefix to bind to it and the local type name, which
     * are combined below into the attachment part type.
     */
    public static final String SWAREF_URI = "http://ws-i.org/profiles/basic/1.1/xsd";
    public static final String SWAREF_PREFIX = "swa";
    public static final String SWAREF_SCHEMA_NAME = "swaRef";
    /**
     * Built from the literal swa: rather than from SWAREF_PREFIX, giving swa:swaRef; if the prefix
     * constant ever changes, this literal must change with it. generatePartTypeName returns this
     * value for MIME types when attachments are allowed.
     */
    public static final String SWAREF_TYPE_VALUE = "swa:" + SWAREF_SCHEMA_NAME;

    /**
     * Neither default URI ends in a slash, unlike DEFAULT_TARGET_NAMESPACE, so anything joined
     * onto them has to supply its own separator.
     */
    public static final String DEFAULT_BASE_URI          = "http://www.vendor.example";
    public static final String DEFAULT_SERVER_URI        = "http://localhost:8000";

    /**
     * Both extensions include the leading dot, as SCHEMA_MAP_FILE_EXT does, so they go directly
     * after a base file name.
     */
    public static final String DEFAULT_WSDL_EXT          = ".wsdl";
    public static final String DEFAULT_XSD_EXT           = ".xsd";

    /**
     * Parts are separated by the same colon and hash characters held in
     * SOAP_BINDING_CAPECONNECT_SEPARATOR and SOAP_BINDING_CAPECONNECT_EJB_METHOD_SEPARATOR; the
     * method-namespace format is the SOAPAction format without its trailing hash and method part.
     */
    public static final String DEFAULT_SOAPACTION_FORMAT = "capeconnect:AppName:EJBName#Method";
    public static final String DEFAULT_METHODNAMESPACE_FORMAT = "capeconnect:AppName:EJBName";

    /**
     * Placeholder tokens, each a percent sign and one letter. SOAP_LOCATION_ATTR_NAME_VALUE holds
     * SERVICE_TOKEN as plain text, so that stored string is a template rather than a finished
     * relative address.
     */
    public static final String BASE_URI_TOKEN            = "%B";
    public static final String SERVICE_TOKEN             = "%S";
    public static final String METHOD_TOKEN              = "%M";

    public static final String DEFINITIONS_NODE_NAME     = "definitions";
    
    /**
     * Prefixed node names like this one, and the soap:, mime: and other xsd: names below, resolve
     * to the intended namespace only when the matching xmlns:xsd, xmlns:soap or xmlns:mime
     * declaration is in scope in the written document.
     */
    public static final String IMPORT_NODE_NAME          = "xsd:import";
    public static final String IMPORT_NODE_ATTR_NAMESPACE = "namespace";
    public static final String IMPORT_NODE_ATTR_LOCATION = "schemaLocation";


    
    /**
     * Unprefixed names such as types, service, port and portType fall into whatever default
     * namespace is in scope; WSDL_NAMESPACE_ATTR is the bare xmlns attribute, which is how a
     * document sets that default.
     */
    public static final String TYPES_NODE_NAME           = "types";
    public static final String SERVICE_NODE_NAME         = "service";
    public static final String SERVICE_NODE_ATTR_NAME    = "name";

    public static final String DOCUMENTATION_NODE_NAME   = "documentation";

    public static final String SOAP_ADDRESS_NODE_NAME    = "soap:address";
    public static final String SOAP_LOCATION_ATTR_NAME   = "location";
    public static final String SOAP_LOCATION_ATTR_NAME_VALUE = "ccx/%S";

    /**
     * Same text as BINDING_TYPE_EXT below, but a separate constant, so changing one leaves the
     * other unchanged.
     */
    public static final String SOAP_BINDING_TYPE_EXT     = "Binding";

    public static final String BINDING_TYPE_EXT          = "Binding";

    public static final String PORT_NODE_NAME            = "port";
    public static final String PORT_NODE_ATTR_NAME       = "name";
    public static final String PORT_NODE_ATTR_BINDING    = "binding";
    public static final String PORT_TYPE_POSTFIX         = "Port";

    public static final String PART_NODE_NAME            = "part";
    public static final String PART_NODE_ATTR_NAME       = "name";
    public static final String PART_NODE_ATTR_ELEMENT    = "element";
    public static final String PART_NODE_ATTR_TYPE       = "type";
    /**
     * Fixed part names and the default return type; RETURN_PART_ATTR_TYPE has the same value as
     * XSD_STRING, built separately further down.
     */
    public static final String BODY_PART_ATTR_VALUE      = "body";
    public static final String RETURN_PART_ATTR_VALUE    = "return";
    public static final String RETURN_PART_ATTR_TYPE     = "xsd:string";
    
    public static final String PORT_TYPE_NODE_NAME         = "portType";
    public static final String PORT_TYPE_NODE_ATTR_NAME    = "name";

    public static final String OPERATION_NODE_NAME         = "operation";
    public static final String OPERATION_ATTR_NAME         = "name";
    /**
     * WSDL 1.1 reads parameterOrder as a space-separated list of part names, the same form as
     * CCREFERENCE_PARAM_VALUE_ATTR_VALUE further down.
     */
    public static final String OPERATION_ATTR_PARAMETER_ORDER = "parameterOrder";
    
    public static final String INPUT_NODE_NAME             = "input";
    public static final String INPUT_MESSAGE_ATTR_MESSAGE  = "message";
    public static final String INPUT_MESSAGE_ATTR_NAME     = "name";

    public static final String OUTPUT_NODE_NAME             = "output";
    public static final String OUTPUT_MESSAGE_ATTR_MESSAGE  = "message";
    public static final String OUTPUT_MESSAGE_ATTR_NAME     = "name";

    public static final String FAULT_NODE_NAME             = "fault";
    public static final String FAULT_MESSAGE_ATTR_MESSAGE  = "message";
    public static final String FAULT_MESSAGE_ATTR_NAME     = "name";    

    public static final String MESSAGE_NODE_NAME           = "message";
    public static final String MESSAGE_NODE_ATTR_NAME      = "name";

    public static final String MESSAGE_REQUEST_EXT         = "";
    /**
     * Suffix with no separator: added to an operation name such as getItem it gives
     * getItemResponse.
     */
    public static final String MESSAGE_RESPONSE_EXT        = "Response";
        
    public static final String DEFINITIONS_NODE_ATTR_NAME = "name";

    public static final String TRANSPORT_ATTR_NAME         = "transport";
    /**
     * Same URI as SOAP_BINDING_NODE_ATTR_TRANSPORT_HTTP_VALUE; in the WSDL 1.1 SOAP binding it
     * identifies SOAP over HTTP as the transport.
     */
    public static final String TRANSPORT_ATTR_URI          = "http://schemas.xmlsoap.org/soap/http";

    public static final String BINDING_NODE_NAME           = "binding";
    public static final String BINDING_NODE_ATTR_NAME      = "name";
    public static final String BINDING_NODE_ATTR_TYPE      = "type";

    public static final String SOAP_BODY_NODE_NAME         = "soap:body";
    public static final String SOAP_FAULT_NODE_NAME        = "soap:fault";
    public static final String SOAP_BODY_NODE_ATTR_NAME    = "name";
    public static final String SOAP_BODY_NODE_ATTR_USE     = "use";
    /**
     * use=encoded with the encoding-style URI below selects SOAP encoding for message bodies; that
     * URI is also held in SOAP_ENC_NAMESPACE_URI and SCHEMA_SOAPENC_URI.
     */
    public static final String SOAP_BODY_NODE_ATTR_USE_VALUE = "encoded";
    public static final String SOAP_BODY_NODE_ATTR_NAMESPACE = "namespace";
    public static final String SOAP_BODY_NODE_ATTR_ENCODING_STYLE = "encodingStyle";
    public static final String SOAP_BODY_NODE_ATTR_ENCODING_STYLE_VALUE = "http://schemas.xmlsoap.org/soap/encoding/";

    public static final String SOAP_BINDING_NODE_NAME      = "soap:binding";

    public static final String SOAP_BINDING_OPERATION_NODE_NAME = "operation";
    public static final String SOAP_BINDING_OPERATION_NODE_ATTR_NAME = "name";

    public static final String SOAP_BINDING_SOAP_OPERATION_NODE_NAME = "soap:operation";
    public static final String SOAP_BINDING_SOAP_OPERATION_NODE_ATTR_SOAP_ACTION = "soapAction";

    public static final String SOAP_BINDING_NODE_ATTR_STYLE = "style";
    /**
     * rpc style means that, under the WSDL 1.1 SOAP binding, each body is wrapped in an element
     * named after the operation.
     */
    public static final String SOAP_BINDING_NODE_ATTR_STYLE_VALUE = "rpc";
    public static final String SOAP_BINDING_NODE_ATTR_TRANSPORT = "transport";
    public static final String SOAP_BINDING_NODE_ATTR_TRANSPORT_HTTP_VALUE = "http://schemas.xmlsoap.org/soap/http";

    /**
     * Pieces that give a SOAPAction the same shape as DEFAULT_SOAPACTION_FORMAT: a leading prefix,
     * a colon between parts and a hash before the method.
     */
    public static final String SOAP_BINDING_CAPECONNECT_PREFIX = "capeconnect";
    public static final String SOAP_BINDING_CAPECONNECT_SEPARATOR = ":";
    public static final String SOAP_BINDING_CAPECONNECT_EJB_METHOD_SEPARATOR = "#";


    // MIME BINDING EXTENSIONS
    public static final String MIME_BINDING_MULTIPART_NODE_NAME = "mime:multipartRelated";
    /**
     * WSDL 1.1 MIME binding names: a multipartRelated element holds mime:part children, and each
     * part holds mime:content elements that name a message part and its MIME type through the part
     * and type attributes.
     */
    public static final String MIME_BINDING_PART_NODE_NAME = "mime:part";
    public static final String MIME_BINDING_CONTENT_NODE_NAME = "mime:content";
    public static final String MIME_BINDING_ATTR_PART = "part";
    public static final String MIME_BINDING_ATTR_TYPE = "type";
    public static final String MIME_BINDING_ATTR_PARTS = "parts";

    /**
     * TARGET_NAMESPACE_NODE_NAME and TARGET_NAMESPACE_ATTR_NAME hold the same text under two
     * names.
     */
    public static final String TARGET_NAMESPACE_NODE_NAME          = "targetNamespace";
    public static final String TARGET_NAMESPACE_ATTR_NAME          = "targetNamespace";
    public static final String ELEMENT_FORM_DEFAULT_ATTR_NAME      = "elementFormDefault";
    public static final String ATTRIBUTE_FORM_DEFAULT_ATTR_NAME    = "attributeFormDefault";
    /**
     * These are the two values XML Schema allows for elementFormDefault and attributeFormDefault.
     */
    public static final String FORM_QUALIFIED                      = "qualified";
    public static final String FORM_UNQUALIFIED                    = "unqualified";
    
    // Identifiers
    public static final String TNS_NAMESPACE_ATTR              = "xmlns:tns";
    /**
     * Each identifier is a prefix plus its colon, ready to go in front of a local name; the
     * matching namespace attribute holds xmlns: plus the same prefix without the colon, and the
     * two must be kept in step.
     */
    public static final String TNS_IDENTIFIER                  = "tns:";

    public static final String XSD1_NAMESPACE_ATTR             = "xmlns:xsd1";
    public static final String XSD1_IDENTIFIER                 = "xsd1:";

    /**
     * Same text as SCHEMA_SOAPENC_NAMESPACE_ATTR further down.
     */
    public static final String SOAPENC_IDENTIFIER_ATTR         = "xmlns:SOAP-ENC";
    public static final String SOAPENC_IDENTIFIER              = "SOAP-ENC:";

    public static final String XSD_IDENTIFIER                  = "xsd:";

    /**
     * Built from XSD_IDENTIFIER, giving xsd:string; XSD_URL below likewise gives xsd:anyURI.
     */
    public static final String XSD_STRING                      = XSD_IDENTIFIER + "string";

    public static final String XSD_URL                         = XSD_IDENTIFIER + "anyURI";

    // Namespace declarations      
    public static final String SOAP_NAMESPACE_ATTR             = "xmlns:soap";
    public static final String SOAP_NAMESPACE_URI              = "http://schemas.xmlsoap.org/wsdl/soap/";

    public static final String MIME_NAMESPACE_ATTR             = "xmlns:mime";
    public static final String MIME_NAMESPACE_URI              = "http://schemas.xmlsoap.org/wsdl/mime/";

    /**
     * The bare xmlns attribute declares the default namespace, not a prefix; WSDL_NAMESPACE_URI
     * has the same value as SCHEMA_WSDL_URI.
     */
    public static final String WSDL_NAMESPACE_ATTR             = "xmlns";
    public static final String WSDL_NAMESPACE_URI              = "http://schemas.xmlsoap.org/wsdl/";    

    /**
     * Four prefix groups follow the identifier, attribute and URI pattern; generatePartTypeName in
     * WsdlUtils uses the standard and collection identifiers, while the Java collection and CORBA
     * ones are not referenced there.
     */
    public static final String CC_STD_TYPES_IDENTIFIER            = "cc:";
    public static final String CC_STD_TYPES_NAMESPACE_ATTR        = "xmlns:cc";
    public static final String CC_STD_TYPES_NAMESPACE_URI         = "http://schemas.capescience.com/ext-types/jalmedex-types.xsd";

    public static final String CC_COL_TYPES_IDENTIFIER            = "cc-coll:";
    public static final String CC_COL_TYPES_NAMESPACE_ATTR        = "xmlns:cc-coll";
    public static final String CC_COL_TYPES_NAMESPACE_URI         = "http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd";

    public static final String CC_JAVA_COL_TYPES_IDENTIFIER       = "cc-java-coll:";
    public static final String CC_JAVA_COL_TYPES_NAMESPACE_ATTR   = "xmlns:cc-java-coll";
    public static final String CC_JAVA_COL_TYPES_NAMESPACE_URI    = "http://schemas.capescience.com/ext-types/jalmedex-java-collection-types.xsd";

    public static final String CC_CORBA_TYPES_IDENTIFIER          = "cc-corba:";
    public static final String CC_CORBA_TYPES_NAMESPACE_ATTR      = "xmlns:cc-corba";
    public static final String CC_CORBA_TYPES_NAMESPACE_URI       = "http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd";     

    public static final String SOAP_ENC_NAMESPACE_URI          = "http://schemas.xmlsoap.org/soap/encoding/";
    

    // Schema node
    public static final String SCHEMA_NODE_NAME                 = "xsd:schema";    
    /**
     * Ends in a slash, unlike DEFAULT_BASE_URI and DEFAULT_SERVER_URI.
     */
    public static final String DEFAULT_TARGET_NAMESPACE         = "http://www.vendor.example/soap/";

    // Schema generation
    public static final String SCHEMA_COMPLEX_TYPE_NODE_NAME    = "xsd:complexType";    
    public static final String SCHEMA_COMPLEX_TYPE_NAME_ATTR_NAME  = "name";

    public static final String SCHEMA_SIMPLE_TYPE_NODE_NAME     = "xsd:simpleType";    
    public static final String SCHEMA_SIMPLE_TYPE_NAME_ATTR_NAME  = "name";

    public static final String SCHEMA_ENUMERATION_NODE_NAME     = "xsd:enumeration";    
    public static final String SCHEMA_ENUMERATION_VALUE_ATTR    = "value";


    public static final String SCHEMA_NAMESPACE_ATTR                     = "xmlns:xsd";    
    /**
     * Picks the 2001 URI from the three at the top; being a constant expression, it is inlined as
     * a string just like a literal.
     */
    public static final String SCHEMA_NAMESPACE_URI                      = SCHEMA_XSD_2001;

    public static final String SCHEMA_DOCUMENTATION_NAMESPACE_ATTR       = "xmlns:doc";
    public static final String SCHEMA_DOCUMENTATION_NAMESPACE_URI        = "http://www.capescience.com/doc";

    public static final String SCHEMA_SOAPENC_NAMESPACE_ATTR             = "xmlns:SOAP-ENC";
    public static final String SCHEMA_SOAPENC_URI                        = "http://schemas.xmlsoap.org/soap/encoding/";

    public static final String SCHEMA_WSDL_NAMESPACE_ATTR                = "xmlns:wsdl";
    public static final String SCHEMA_WSDL_URI                           = "http://schemas.xmlsoap.org/wsdl/";    

    public static final String SCHEMA_BASE_ATTR_NAME            = "base";
    /**
     * WSDL 1.1 writes SOAP-encoded arrays as a restriction of SOAP-ENC:Array with an xsd:attribute
     * whose ref is SOAP-ENC:arrayType and which carries wsdl:arrayType; these names and the
     * xmlns:SOAP-ENC and xmlns:wsdl declarations cover that pattern.
     */
    public static final String SCHEMA_BASE_SOAP_ARRAY_ATTR      = "SOAP-ENC:Array";
    public static final String SCHEMA_ALL_NODE_NAME             = "xsd:all";
    public static final String SCHEMA_SEQUENCE_NODE_NAME        = "xsd:sequence";
    public static final String SCHEMA_CHOICE_NODE_NAME          = "xsd:choice";
    public static final String SCHEMA_ELEMENT_NODE_NAME         = "xsd:element";
    public static final String SCHEMA_COMPLEX_CONTENT_NODE_NAME = "xsd:complexContent";
    public static final String SCHEMA_SIMPLE_CONTENT_NODE_NAME  = "xsd:simpleContent";
    public static final String SCHEMA_RESTRICTION_NODE_NAME     = "xsd:restriction";
    public static final String SCHEMA_REF_ATTR_NAME             = "ref";
    public static final String SCHEMA_REF_ARRAY_ATTR            = "SOAP-ENC:arrayType";
    public static final String SCHEMA_ATTRIBUTE_NODE_NAME       = "xsd:attribute";

    public static final String SCHEMA_ARRAY_TYPE_ATTR_NAME      = "wsdl:arrayType";
    public static final String SCHEMA_ELEMENT_NAME_ATTR_NAME    = "name";
    public static final String SCHEMA_ELEMENT_VALUE_ATTR        = "value";

    public static final String SCHEMA_ELEMENT_ABSTRACT_ATTR_NAME  = "abstract";
    public static final String SCHEMA_ELEMENT_ABSTRACT_ATTR_VALUE = "true";
    /**
     * ANONYMOUS_ATTR_VALUE and MAP_ELEMENT_ATTR_ITEM_NAME hold this same text, item, as separate
     * constants.
     */
    public static final String SCHEMA_ITEM_ATTR_VALUE           = "item";
    /**
     * The maxOccurs value for no upper bound.
     */
    public static final String SCHEMA_UNBOUNDED_ATTR_VALUE      = "unbounded";
    
    public static final String SCHEMA_ELEMENT_TYPE_ATTR_NAME            = "type";
    public static final String SCHEMA_ELEMENT_MINOCCURS_ATTR_NAME       = "minOccurs";
    public static final String SCHEMA_ELEMENT_MAXOCCURS_ATTR_NAME       = "maxOccurs";
    public static final String SCHEMA_ELEMENT_NILLABLE_ATTR_NAME        = "nillable";
    public static final String SCHEMA_ELEMENT_NILLABLE_ATTR_TRUE_VALUE  = "true";
    
    /**
     * anyType has no prefix while SCHEMA_DATETIME includes xsd:, so the first needs XSD_IDENTIFIER
     * added before use; ANY_TYPE_ELEMENT_VALUE_TYPE already holds the prefixed form.
     */
    public static final String SCHEMA_ANYTYPE                   = "anyType";
    public static final String SCHEMA_DATETIME                  = "xsd:dateTime";

    public static final String SCHEMA_EXTENSION_NODE_NAME       = "xsd:extension";
    public static final String SCHEMA_EXTENSION_ATTR_BASE       = "base";

    public static final String SCHEMA_LENGTH_NODE_NAME          = "xsd:length";
    public static final String SCHEMA_MAX_LENGTH_NODE_NAME      = "xsd:maxLength";
    public static final String SCHEMA_LENGTH_NODE_ATTR_VALUE    = "value";    
    /**
     * A length of 1 with fixed set to true gives a facet of exactly one, which XML Schema stops
     * derived types from changing.
     */
    public static final String SCHEMA_LENGTH_NODE_ATTR_VALUE_VAL    = "1";
    public static final String SCHEMA_LENGTH_NODE_ATTR_FIXED    = "fixed";
    public static final String SCHEMA_LENGTH_NODE_ATTR_FIXED_VAL    = "true";

    /**
     * xsd:list declares a whitespace-separated list type whose items have the type named in
     * itemType.
     */
    public static final String SCHEMA_LIST_NODE_NAME            = "xsd:list";
    public static final String SCHEMA_ITEMTYPE_ATTR_NAME        = "itemType";

    public static final String SCHEMA_ARRAY_OF                  = "ArrayOf";

    // Generator constants
    public static final String CAPESTUDIO                   = "Cape Clear Studio, WSDL Generator";
    /**
     * Starts with a space so it can follow other text directly.
     */
    public static final String CAPE_CLEAR_BANNER           = " See http://www.vendor.example for more details";

    /**
     * A comma between service class names, and a dot between package and class name.
     */
    public static final String SERVICE_CLASS_SEPARATOR = ",";
    public static final String PACKAGE_SEPARATOR       = ".";

    // Schema mapping file constants
    public static final String SCHEMA_MAP_TYPEMAP_NODE_NAME     = "typemap";
    public static final String SCHEMA_MAP_MAPPING_NODE_NAME     = "mapping";
    public static final String SCHEMA_MAP_MAPPINGS_NODE_NAME    = "mappings";
    public static final String SCHEMA_MAP_SCHEMATYPE_NODE_NAME  = "schematype";
    public static final String SCHEMA_MAP_JAVATYPE_NODE_NAME    = "javatype";

    public static final String SCHEMA_MAP_FILE_EXT              = ".map";

    public static final String DESCRIMINATOR_ATTR_NAME = "discriminator";

    public static final String ANONYMOUS_ATTR_VALUE = "item";

    /**
     * The ANY_TYPE_ELEMENT constants pair type with CORBA.TypeCode and value with xsd:anyType;
     * that CORBA.TypeCode text equals TYPECODE_TYPE_NAME, so a rename must change both.
     */
    public static final String ANY_TYPE_NAME = "CORBA.Any";
    public static final String TYPECODE_TYPE_NAME = "CORBA.TypeCode";
    public static final String ANY_TYPE_ELEMENT_TYPE_NAME = "type";
    public static final String ANY_TYPE_ELEMENT_TYPE_TYPE = "CORBA.TypeCode";

    public static final String ANY_TYPE_ELEMENT_VALUE_NAME = "value";
    public static final String ANY_TYPE_ELEMENT_VALUE_TYPE = "xsd:anyType";
    /**
     * TypeCode element pairs: typename has type xsd:string, and definition has type xsd:anyURI,
     * the same text as XSD_URL.
     */
    public static final String TYPECODE_TYPE_ELEMENT_VALUE_NAME = "typename";
    public static final String TYPECODE_TYPE_ELEMENT_VALUE_TYPE = "xsd:string";
    public static final String TYPECODE_TYPE_ELEMENT_TYPE_TYPE = "xsd:anyURI";
    public static final String TYPECODE_TYPE_ELEMENT_TYPE_NAME = "definition";
    
    public static final String CHAR_TYPE_NAME = "Char";
    public static final String CHAR_RESTRICTION_TYPE = "xsd:string";
    public static final String BSTRING_RESTRICTION_TYPE = "xsd:string";
    /**
     * Prefixed with doc, so it needs the xmlns:doc declaration held in
     * SCHEMA_DOCUMENTATION_NAMESPACE_ATTR.
     */
    public static final String UNION_ELEMENT_DOC_ATTR = "doc:doc";

    /**
     * Ends in a dot, so appending a name such as NotFound gives _exception.NotFound.
     */
    public static final String EXCEPTION_MESSAGE_PREFIX = "_exception.";
    public static final String EXCEPTION_MESSAGE_PART_NAME = "exception";

    public static final String SCHEMA_CCREFERENCE_ATTR_NAME_VALUE = "ObjectReference";
    public static final String SCHEMA_REFERENCE_ATTR_NAME_VALUE = "url";

    public static final String CCREFERENCE_PARAM_VALUE = "target";
    public static final String CCREFERENCE_PARAM_VALUE_PS = CCREFERENCE_PARAM_VALUE + " ";
    /**
     * Built as target, a space, then value, which gives target value.
     */
    public static final String CCREFERENCE_PARAM_VALUE_ATTR_VALUE = CCREFERENCE_PARAM_VALUE_PS + "value";

    /**
     * Each prefix ends in an underscore, so appending count gives get_attribute_count or
     * set_attribute_count.
     */
    public static final String ATTRIBUTE_GET_PREFIX = "get_attribute_";
    public static final String ATTRIBUTE_SET_PREFIX = "set_attribute_";

    // Map type
    public static final String MAP_ELEMENT_NAME          = "MapEntry";
    public static final String MAP_ELEMENT_ATTR_ITEM_NAME = "item";
    public static final String MAP_ELEMENT_ATTR_NAME      = "name";
    public static final String MAP_ELEMENT_ATTR_VALUE     = "value";
    public static final String MAP_ELEMENT_ATTR_TYPE      = "type";
    public static final String MAP_ELEMENT_ATTR_KEY       = "key";

    /**
     * TYPEDECL_METHOD and TYPEDECL_ARRAY hold the same text, so no code can tell them apart by
     * value.
     */
    public static final String TYPEDECL_METHOD = "additionalTypes";
    public static final String TYPEDECL_ARRAY = "additionalTypes";
    public static final String DATATYPEDECL_ARRAY = "additionalDataTypes";
    public static final String INDENTIFIERDECL_ARRAY = "additionalIdentifiers";

    /**
     * Standard Java system property that holds the JVM's working directory.
     */
    public static final String USER_DIR_SYS_PROP_ID = "user.dir";
    
    public static final String WS_APP_FILE_NAME = "ws-application.xml";
    public static final String WS_APP_FILE_ROOT_ELEMENT = "ws-application";

}
