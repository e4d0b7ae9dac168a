/*
 * Holds the shared constants of the WSDL generator, and defines no behaviour of its own. The
 * constants are service-kind codes, XML Schema namespace URIs, default URIs, file extensions and
 * format strings that carry placeholder tokens. Most of the rest are literal element and attribute
 * names, with their fixed values, for WSDL, XML Schema, WSML and type-map documents. Several names
 * with a prefix, such as "xsd:" or "soap:", are only meaningful if the matching xmlns declaration
 * constant is also written on the document.
 */
package com.jalmedex.capeconnect.wsdl.generate;

/**
 * Constants for wsdl generator
 */
public interface WsdlGenConfig {

    /**
     * These are three distinct integer codes for the kinds of service, numbered consecutively from
     * 100; any added kind needs a value not already used so that comparisons stay unambiguous.
     */
    public static final int EJB_SERVICE = 100;
    public static final int JC_SERVICE =  101;
    public static final int CORBA_SERVICE =  102;

    /**
     * Of these three XML Schema namespace URIs, only the 2001 one is reused in this interface,
     * where SCHEMA_NAMESPACE_URI binds the "xsd" prefix to it.
     */
    public static final String SCHEMA_XSD_1999  = "http://www.w3.org/1999/XMLSchema";
    public static final String SCHEMA_XSD_2000  = "http://www.w3.org/2000/10/XMLSchema";
    public static final String SCHEMA_XSD_2001  = "http://www.w3.org/2001/XMLSchema";

    /**
     * The base URI and server URI fall back to these values when none are supplied.
     */
    public static final String DEFAULT_BASE_URI = "http://www.vendor.example";
    public static final String DEFAULT_SERVER_URI = "http://localhost:8000";

    /**
     * The extensions include the leading dot, so they are appended directly to a base name; for
     * example "Bank" plus DEFAULT_WSDL_EXT gives "Bank.wsdl".
     */
    public static final String DEFAULT_WSDL_EXT =".wsdl";
    public static final String DEFAULT_XSD_EXT =".xsd";
    
    // default format for creating a SOAPAction tag  for an ejb method within a wsdl
    // SoapAction with Service name : 'capeconnect:AppName:EJBName'  Method name : '#Method'
    public static final String DEFAULT_SOAPACTION_FORMAT = "capeconnect:AppName:EJBName#Method";  
    // default format for creating a MethodNamespace tag form an ejb method within a wsdl
    public static final String DEFAULT_METHODNAMESPACE_FORMAT = "capeconnect:AppName:EJBName"; 


    /*
     * Placeholder tokens for base uri, service and method in format strings,
     * e.g. SOAP_LOCATION_ATTR_NAME_VALUE
     */
    public static final String BASE_URI_TOKEN="%B";
    /**
     * The service and method tokens share the "%" form of the base URI token; substituting the
     * service name "Bank" for %S in SOAP_LOCATION_ATTR_NAME_VALUE would give "ccx/Bank".
     */
    public static final String SERVICE_TOKEN="%S";
    public static final String METHOD_TOKEN="%M";

    public static final String DEFINITIONS_NODE_NAME =  "definitions";

    public static final String TYPES_NODE_NAME =  "types";

    public static final String SERVICE_NODE_NAME =  "service";
    public static final String SERVICE_NODE_ATTR_NAME =  "name";

    public static final String DOCUMENTATION_NODE_NAME =  "documentation";

    public static final String SOAP_ADDRESS_NODE_NAME =  "soap:address";
    public static final String SOAP_LOCATION_ATTR_NAME =  "location";
    /**
     * The default SOAP location carries only the service token, with neither a base URI token nor
     * a method token.
     */
    public static final String SOAP_LOCATION_ATTR_NAME_VALUE =  "ccx/%S";
    /**
     * This suffix and BINDING_TYPE_EXT hold the same value "Binding", so changing one alone makes
     * the two kinds of binding name disagree.
     */
    public static final String SOAP_BINDING_TYPE_EXT =  "Binding";

    public static final String BINDING_TYPE_EXT =  "Binding";

    public static final String PORT_NODE_NAME =  "port";
    public static final String PORT_NODE_ATTR_NAME =  "name";
    public static final String PORT_NODE_ATTR_BINDING =  "binding";
    /**
     * This is a suffix for port names; for example "Bank" becomes "BankPort".
     */
    public static final String PORT_TYPE_POSTFIX = "Port";

    public static final String PART_NODE_NAME =  "part";
    public static final String PART_NODE_ATTR_NAME =  "name";
    public static final String PART_NODE_ATTR_TYPE =  "type";
    /**
     * The return part type has the same value as XSD_STRING, but is defined separately, so the two
     * must be kept in step by hand.
     */
    public static final String BODY_PART_ATTR_VALUE =  "body";
    public static final String RETURN_PART_ATTR_VALUE =  "return";
    public static final String RETURN_PART_ATTR_TYPE =  "xsd:string";

    public static final String PORT_TYPE_NODE_NAME =  "portType";
    public static final String PORT_TYPE_NODE_ATTR_NAME =  "name";

    public static final String OPERATION_NODE_NAME =  "operation";
    public static final String OPERATION_ATTR_NAME =  "name";
    public static final String OPERATION_ATTR_PARAMETER_ORDER =  "parameterOrder";

    public static final String INPUT_NODE_NAME =  "input";
    public static final String INPUT_MESSAGE_ATTR_MESSAGE =  "message";
    public static final String INPUT_MESSAGE_ATTR_NAME =  "name";

    public static final String OUTPUT_NODE_NAME =  "output";
    public static final String OUTPUT_MESSAGE_ATTR_MESSAGE =  "message";
    public static final String OUTPUT_MESSAGE_ATTR_NAME =  "name";

    public static final String FAULT_NODE_NAME =  "fault";
    public static final String FAULT_MESSAGE_ATTR_NAME =  "message";

    public static final String MESSAGE_NODE_NAME =  "message";
    public static final String MESSAGE_NODE_ATTR_NAME =  "name";
    public static final String MESSAGE_REQUEST_EXT =  "";
    /**
     * Adding the response suffix to an operation name gives the response message name; for example
     * "getBalance" becomes "getBalanceResponse".
     */
    public static final String MESSAGE_RESPONSE_EXT =  "Response";

    public static final String DEFINITIONS_NODE_ATTR_NAME =  "name";
    public static final String TRANSPORT_ATTR_NAME =  "transport";
    /**
     * This value is identical to SOAP_BINDING_NODE_ATTR_TRANSPORT_HTTP_VALUE, the SOAP-over-HTTP
     * transport URI.
     */
    public static final String TRANSPORT_ATTR_URI =  "http://schemas.xmlsoap.org/soap/http";

    public static final String BINDING_NODE_NAME =  "binding";
    public static final String BINDING_NODE_ATTR_NAME =  "name";
    public static final String BINDING_NODE_ATTR_TYPE =  "type";

    public static final String SOAP_BODY_NODE_NAME =  "soap:body";
    public static final String SOAP_BODY_NODE_ATTR_USE =  "use";
    /**
     * "encoded" use together with the SOAP encoding style matches the "rpc" binding style below,
     * forming the RPC/encoded combination.
     */
    public static final String SOAP_BODY_NODE_ATTR_USE_VALUE =  "encoded";
    public static final String SOAP_BODY_NODE_ATTR_NAMESPACE =  "namespace";
    public static final String SOAP_BODY_NODE_ATTR_ENCODING_STYLE =  "encodingStyle";
    public static final String SOAP_BODY_NODE_ATTR_ENCODING_STYLE_VALUE =  "http://schemas.xmlsoap.org/soap/encoding/";

    public static final String SOAP_BINDING_NODE_NAME =  "soap:binding";
    public static final String SOAP_BINDING_OPERATION_NODE_NAME =  "operation";
    public static final String SOAP_BINDING_OPERATION_NODE_ATTR_NAME =  "name";
    public static final String SOAP_BINDING_SOAP_OPERATION_NODE_NAME =  "soap:operation";
    public static final String SOAP_BINDING_SOAP_OPERATION_NODE_ATTR_SOAP_ACTION =  "soapAction";
    public static final String SOAP_BINDING_NODE_ATTR_STYLE =  "style";
    public static final String SOAP_BINDING_NODE_ATTR_STYLE_VALUE =  "rpc";
    public static final String SOAP_BINDING_NODE_ATTR_TRANSPORT =  "transport";
    public static final String SOAP_BINDING_NODE_ATTR_TRANSPORT_HTTP_VALUE =  "http://schemas.xmlsoap.org/soap/http";
    
    /**
     * These three pieces make up the shape of DEFAULT_SOAPACTION_FORMAT: prefix, ":" application,
     * ":" EJB name, "#" method, for example "capeconnect:Shop:Cart#add".
     */
    public static final String SOAP_BINDING_CAPECONNECT_PREFIX = "capeconnect";
    public static final String SOAP_BINDING_CAPECONNECT_SEPARATOR = ":";
    public static final String SOAP_BINDING_CAPECONNECT_EJB_METHOD_SEPARATOR = "#";


    /**
     * The node name and the attribute name are both "targetNamespace".
     */
    public static final String TARGET_NAMESPACE_NODE_NAME =  "targetNamespace";
    public static final String TARGET_NAMESPACE_ATTR_NAME =  "targetNamespace";

    /**
     * The attribute declares the "tns" prefix, and the identifier, with its colon, qualifies
     * references to names in the target namespace.
     */
    public static final String TNS_NAMESPACE_ATTR =  "xmlns:tns";
    public static final String TNS_IDENTIFIER =  "tns:";

    /**
     * "xsd1:" qualifies types defined in the generated schema, while "xsd:" qualifies built-in XML
     * Schema types.
     */
    public static final String XSD1_NAMESPACE_ATTR =  "xmlns:xsd1";
    public static final String XSD1_IDENTIFIER =  "xsd1:";
    public static final String XSD_IDENTIFIER =  "xsd:";
    /**
     * Built from the prefix, this gives "xsd:string".
     */
    public static final String XSD_STRING =  XSD_IDENTIFIER+"string";

    public static final String SOAP_NAMESPACE_ATTR =  "xmlns:soap";
    public static final String SOAP_NAMESPACE_URI =  "http://schemas.xmlsoap.org/wsdl/soap/";

    public static final String WSDL_NAMESPACE_ATTR =  "xmlns";
    public static final String WSDL_NAMESPACE_URI =  "http://schemas.xmlsoap.org/wsdl/";

    /**
     * Schema node names embed the literal "xsd:" prefix, so they resolve only where
     * SCHEMA_NAMESPACE_ATTR is declared.
     */
    public static final String SCHEMA_NODE_NAME =  "xsd:schema";
    public static final String DEFAULT_TARGET_NAMESPACE =  "http://www.vendor.example/soap/";

    public static final String SCHEMA_COMPLEX_TYPE_NODE_NAME =  "xsd:complexType";
    public static final String SCHEMA_COMPLEX_TYPE_NAME_ATTR_NAME =  "name";

    public static final String SCHEMA_SIMPLE_TYPE_NODE_NAME =  "xsd:simpleType";
    public static final String SCHEMA_SIMPLE_TYPE_NAME_ATTR_NAME =  "name";

    public static final String SCHEMA_ENUMERATION_NODE_NAME =  "xsd:enumeration";
    public static final String SCHEMA_ENUMERATION_VALUE_ATTR =  "value";

    public static final String SCHEMA_NAMESPACE_ATTR =  "xmlns:xsd";
    /**
     * The "xsd" prefix is bound to the 2001 XML Schema namespace.
     */
    public static final String SCHEMA_NAMESPACE_URI =  SCHEMA_XSD_2001;

    public static final String SCHEMA_SOAPENC_NAMESPACE_ATTR =  "xmlns:SOAP-ENC";
    public static final String SCHEMA_SOAPENC_URI =  "http://schemas.xmlsoap.org/soap/encoding/";

    public static final String SCHEMA_WSDL_NAMESPACE_ATTR =  "xmlns:wsdl";
    public static final String SCHEMA_WSDL_URI =  "http://schemas.xmlsoap.org/wsdl/";

    public static final String SCHEMA_BASE_ATTR_NAME =  "base";
    /**
     * Array types restrict this base; the "SOAP-ENC" prefix needs the
     * SCHEMA_SOAPENC_NAMESPACE_ATTR declaration.
     */
    public static final String SCHEMA_BASE_SOAP_ARRAY_ATTR =  "SOAP-ENC:Array";

    public static final String SCHEMA_ALL_NODE_NAME =  "xsd:all";
    public static final String SCHEMA_SEQUENCE_NODE_NAME =  "xsd:sequence";
    public static final String SCHEMA_CHOICE_NODE_NAME =  "xsd:choice";
    public static final String SCHEMA_ELEMENT_NODE_NAME =  "xsd:element";

    public static final String SCHEMA_COMPLEX_CONTENT_NODE_NAME =  "xsd:complexContent";
    public static final String SCHEMA_RESTRICTION_NODE_NAME =  "xsd:restriction";

    public static final String SCHEMA_REF_ATTR_NAME =  "ref";
    public static final String SCHEMA_REF_ARRAY_ATTR =  "SOAP-ENC:arrayType";

    public static final String SCHEMA_ATTRIBUTE_NODE_NAME =  "xsd:attribute";

    /**
     * This attribute uses the "wsdl" prefix, so SCHEMA_WSDL_NAMESPACE_ATTR must be declared on the
     * same document.
     */
    public static final String SCHEMA_ARRAY_TYPE_ATTR_NAME =  "wsdl:arrayType";

    public static final String SCHEMA_ELEMENT_NAME_ATTR_NAME =  "name";
    public static final String SCHEMA_ELEMENT_VALUE_ATTR =  "value";
    /**
     * "item" is the element name used for array members.
     */
    public static final String SCHEMA_ITEM_ATTR_VALUE =  "item";

    /**
     * This is the maxOccurs value that allows any number of occurrences.
     */
    public static final String SCHEMA_UNBOUNDED_ATTR_VALUE =  "unbounded";

    public static final String SCHEMA_ELEMENT_TYPE_ATTR_NAME =  "type";

    public static final String SCHEMA_ELEMENT_MINOCCURS_ATTR_NAME =  "minOccurs";

    public static final String SCHEMA_ELEMENT_MAXOCCURS_ATTR_NAME =  "maxOccurs";

    public static final String SCHEMA_ELEMENT_NILLABLE_ATTR_NAME =  "nillable";
    public static final String SCHEMA_ELEMENT_NILLABLE_ATTR_TRUE_VALUE =  "true";

    /**
     * Unlike SCHEMA_DATETIME, this name carries no "xsd:" prefix, so the caller must add one where
     * a qualified name is needed.
     */
    public static final String SCHEMA_ANYTYPE =  "anyType";
    public static final String SCHEMA_DATETIME =  XSD_IDENTIFIER+"dateTime";

    public static final String SCHEMA_EXTENSION_NODE_NAME =  "xsd:extension";
    public static final String SCHEMA_EXTENSION_ATTR_BASE =  "base";

    /**
     * This prefix is joined to a type name to name array types, for example "ArrayOfOrder".
     */
    public static final String SCHEMA_ARRAY_OF =  "ArrayOf";

    /**
     * These banner texts are for the documentation or comment written into generated files.
     */
    public static final String CAPECONNECT_BANNER =  "Created by CapeConnect on ";
    public static final String CAPE_CLEAR_BANNER =  ""+
        " See http://www.vendor.example for more details";

    // wsml
    public static final String WSML_TYPES_NODE_NAME =  "types";
    /**
     * These are element names for the WSML output, which ends in DEFAULT_WSML_EXT.
     */
    public static final String WSML_TYPE_NODE_NAME =  "type";
    public static final String WSML_USES_NODE_NAME =  "uses";
    public static final String WSML_USING_NODE_NAME =  "using";
    public static final String WSML_SERVICEMAPPING_NODE_NAME =  "servicemapping";
    public static final String WSML_SERVICE_NODE_NAME =  "service";

    /**
     * The ID values and PROGID values come in matching pairs, one pair for CCStruct and one for
     * CCStructMapper.
     */
    public static final String WSML_ID_ATTR_NAME =  "ID";
    public static final String WSML_ID_STRUCTMAPPER_ATTR =  "CCStructMapper";
    public static final String WSML_ID_STRUCT_ATTR =  "CCStruct";

    public static final String WSML_PROGID_ATTR_NAME =  "PROGID";
    public static final String WSML_PROGID_STRUCT_ATTR =  "CapeConnect.CCStruct";
    public static final String WSML_PROGID_STRUCTMAPPER_ATTR =  "CapeConnect.CCStructMapper";

    public static final String WSML_CACHABLE_ATTR_NAME =  "cachable";
    /**
     * The cachable attribute is written as the string "0".
     */
    public static final String WSML_CACHABLE_ATTR =  "0";

    public static final String DEFAULT_WSML_EXT =  ".wsml";

    /**
     * The comma separator splits a list of service classes, and the dot joins package and class
     * names.
     */
    public static final String SERVICE_CLASS_SEPARATOR =  ",";
    public static final String PACKAGE_SEPARATOR =  ".";


    /**
     * These are element names for the type-map document, which is saved with the ".map" extension.
     */
    public static final String SCHEMA_MAP_TYPEMAP_NODE_NAME =  "typemap";
    public static final String SCHEMA_MAP_MAPPING_NODE_NAME =  "mapping";
    public static final String SCHEMA_MAP_MAPPINGS_NODE_NAME =  "mappings";
    public static final String SCHEMA_MAP_SCHEMATYPE_NODE_NAME =  "schematype";
    public static final String SCHEMA_MAP_JAVATYPE_NODE_NAME =  "javatype";
    public static final String SCHEMA_MAP_FILE_EXT =  ".map";

    /**
     * This attribute name is spelled "discriminator" even though the constant is named
     * DESCRIMINATOR_ATTR_NAME; ANONYMOUS_ATTR_VALUE reuses "item".
     */
    public static final String DESCRIMINATOR_ATTR_NAME =  "discriminator";
    public static final String ANONYMOUS_ATTR_VALUE =  "item";

    public static final String SCHEMA_CCREFERENCE_ATTR_NAME_VALUE = "CCReference";
    public static final String SCHEMA_REFERENCE_ATTR_NAME_VALUE = "reference";
    public static final String CCREFERENCE_PARAM_VALUE = "target";


    /**
     * These prefixes are joined to an attribute name, for example "get_attribute_balance".
     */
    public static final String ATTRIBUTE_GET_PREFIX =  "get_attribute_";
    public static final String ATTRIBUTE_SET_PREFIX =  "set_attribute_";

    /**
     * These are the element and attribute names for map entries, where each entry is an "item"
     * element with key and value.
     */
    public static final String MAP_ELEMENT_NAME =  "MapEntry";
    public static final String MAP_ELEMENT_ATTR_ITEM_NAME =  "item";
    public static final String MAP_ELEMENT_ATTR_NAME =  "name";
    public static final String MAP_ELEMENT_ATTR_VALUE =  "value";
    public static final String MAP_ELEMENT_ATTR_TYPE =  "type";
    public static final String MAP_ELEMENT_ATTR_KEY =  "key";

    /**
     * TYPEDECL_METHOD and TYPEDECL_ARRAY share the value "additionalTypes".
     */
    public static final String TYPEDECL_METHOD =  "additionalTypes";
    public static final String TYPEDECL_ARRAY =  "additionalTypes";
    public static final String DATATYPEDECL_ARRAY =  "additionalDataTypes";
    public static final String INDENTIFIERDECL_ARRAY =  "additionalIdentifiers";

} // end interface WsdlGenConfig
