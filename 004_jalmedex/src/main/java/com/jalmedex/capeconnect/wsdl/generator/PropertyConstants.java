/*
 * Declares the string keys of the WSDL generator's settings in a dotted hierarchy. cs.common.*
 * keys name the base and server URIs, the SOAP endpoint, and the SOAP action and method-namespace
 * formats. cs.wsdlgenerator.* keys name generator options per component kind (CORBA, EJB,
 * JavaBean) and for encoding use, simple-type and string lists, and one-way operations.
 */
package com.jalmedex.capeconnect.wsdl.generator;

/**
 * Property constants for use with the wsdl generator.
  */
public class PropertyConstants
{
  public static final String CS_COMMON_BASE_URI = "cs.common.base-uri";

  public static final String CS_COMMON_METHOD_NAMESPACE_FORMAT = "cs.common.method-namespace-format";

  public static final String CS_COMMON_SERVER_URI = "cs.common.server-uri";

  public static final String CS_COMMON_SOAP_ACTION_FORMAT = "cs.common.soap-action-format";

  public static final String CS_COMMON_SOAP_ENDPOINT = "cs.common.soap-endpoint";

  public static final String CS_WSDLGENERATOR_CORBA_ADAPTOR = "cs.wsdlgenerator.corba.adaptor";

  public static final String CS_WSDLGENERATOR_CORBA_SERIALIZATION_METHOD_SUPRESS_CORBA_IDL23 = "cs.wsdlgenerator.corba.serialization-method.supress-corba-idl23";

  public static final String CS_WSDLGENERATOR_EJB_ADAPTOR = "cs.wsdlgenerator.ejb.adaptor";

  public static final String CS_WSDLGENERATOR_JAVABEAN_GENERATE_METHOD = "cs.wsdlgenerator.javabean.generate-method";

  public static final String CS_WSDLGENERATOR_JAVABEAN_SERIALIZATION_METHOD = "cs.wsdlgenerator.javabean.serialization-method";

  public static final String CS_WSDLGENERATOR_JAVABEAN_USE_SCHEMA_INHERITANCE = "cs.wsdlgenerator.javabean.use-schema-inheritance";

  public static final String CS_WSDLGENERATOR_USE = "cs.wsdlgenerator.use";

  public static final String CS_WSDLGENERATOR_SIMPLE_TYPE_LISTS= "cs.wsdlgenerator.simple-type-lists";

  public static final String CS_WSDLGENERATOR_STRING_LISTS= "cs.wsdlgenerator.string-lists";
  
  public static final String CS_WSDLGENERATOR_ONEWAY_OPERATIONS = "cs.wsdlgenerator.oneway-operations";
  
  /**
   * Private and empty, so the class cannot be instantiated and serves only as a holder of its
   * static constants.
   */
  private PropertyConstants()
  {
  }
}
