package com.jalmedex.capeconnect.wsdl.generator;

/**
 * Constants used by the configuration for WSDL generation. These are the string
 * values for the keys for the properties.
 */
public class PropertyConstants {

	/**
	 * Base URI for use in the WSDL
	 */
	public static final String CS_COMMON_BASE_URI = "cs.common.base-uri";

	/**
	 * Method namespace format for use in the WSDL
	 */
	public static final String CS_COMMON_METHOD_NAMESPACE_FORMAT = "cs.common.method-namespace-format";

	/**
	 * Server URI for use in the WSDL
	 */
	public static final String CS_COMMON_SERVER_URI = "cs.common.server-uri";

	/**
	 * The format of the SOAPAction.
	 */
	public static final String CS_COMMON_SOAP_ACTION_FORMAT = "cs.common.soap-action-format";

	/**
	 * The URL segment between the server URI and the service name.
	 */
	public static final String CS_COMMON_SOAP_ENDPOINT = "cs.common.soap-endpoint";

	/**
	 * Use the Corba Adaptor.
	 */
	public static final String CS_WSDLGENERATOR_CORBA_ADAPTOR = "cs.wsdlgenerator.corba.adaptor";

	/**
	 * Suppress the CORBA 2.3 IDL scoping rules.
	 */
	public static final String CS_WSDLGENERATOR_CORBA_SERIALIZATION_METHOD_SUPRESS_CORBA_IDL23 = "cs.wsdlgenerator.corba.serialization-method.supress-corba-idl23";

	/**
	 * Use the EJB Adaptor.
	 */
	public static final String CS_WSDLGENERATOR_EJB_ADAPTOR = "cs.wsdlgenerator.ejb.adaptor";

	/**
	 * Generate method to wrap message.
	 */
	public static final String CS_WSDLGENERATOR_JAVABEAN_GENERATE_METHOD = "cs.wsdlgenerator.javabean.generate-method";

	/**
	 * Use JavaBean introspection method for mapping.
	 */
	public static final String CS_WSDLGENERATOR_JAVABEAN_SERIALIZATION_METHOD = "cs.wsdlgenerator.javabean.serialization-method";

	/**
	 * Use schema inheritance when mapping java class.
	 */
	public static final String CS_WSDLGENERATOR_JAVABEAN_USE_SCHEMA_INHERITANCE = "cs.wsdlgenerator.javabean.use-schema-inheritance";

	/**
	 * The wsdl generator to use: CORBA, EJB or JAVACLASS.
	 */
	public static final String CS_WSDLGENERATOR_USE = "cs.wsdlgenerator.use";

	/**
	 * Enable generation of simple type lists.
	 */
	public static final String CS_WSDLGENERATOR_SIMPLE_TYPE_LISTS = "cs.wsdlgenerator.simple-type-lists";
	
	/**
	 * Enable generation of string lists.
	 */
	public static final String CS_WSDLGENERATOR_STRING_LISTS = "cs.wsdlgenerator.string-lists";

	/**
	 * Enable one-way operations to be generated. 
	 */
	public static final String CS_WSDLGENERATOR_ONEWAY_OPERATIONS = "cs.wsdlgenerator.oneway-operations";
}
