package com.jalmedex.capeconnect.wsdl.generator.config;

import java.text.ParseException;

/**
 * Configuration properties that define how a web service should be generated.
 */
public interface GenerationProperties {

  /**
   * Values for the SOAP body use.
   */
  public static final String LITERAL = "literal";
  /**
   * These are the two use values of a SOAP binding body, "literal" and "encoded", and the values
   * that setUse and getUse work with.
   */
  public static final String ENCODED = "encoded";
  /**
   * Placeholders used in the operation namespace and SOAPAction formats.
   */
  public static final String BASE_URI_ID       = "%B";
  /**
   * %S stands for the serviceName argument of getOperationNamespace and getSoapAction.
   */
  public static final String SERVICE_NAME_ID   = "%S";
  /**
   * %P stands for the portTypeName argument. A format of %B%P puts the base URI directly before
   * the portType name, with no separator.
   */
  public static final String PORT_TYPE_NAME_ID = "%P";
  /**
   * %M stands for the operationName argument. Each ID is two characters starting with %, and a
   * format that cannot be parsed makes getSoapAction or getOperationNamespace throw
   * ParseException.
   */
  public static final String OPERATION_NAME_ID = "%M";

  /**
   * Constants for setting the serialization policy mappings options.
   */
  public static final int DEFAULT_SERIALIZATION_POLICY   = 3;
  /**
   * Only these three values name a policy; 0, negative numbers and anything above 3 match none of
   * them. They are plain ints, so setSerializationPolicy accepts any int at compile time.
   */
  public static final int JAVABEAN_SERIALIZATION_POLICY  = 2;
  /**
   * Like every static final constant here, this value is inlined into code compiled against it, so
   * changing a number also requires rebuilding its callers.
   */
  public static final int REFLECTION_SERIALIZATION_POLICY= 1;


  //////////////////////////////////////////////////////////////////////////
  ////  BEGIN valid adapter values
  //////////////////////////////////////////////////////////////////////////

  public static final String JAVACLASS_ADAPTER = "JavaClass";

  //////////////////////////////////////////////////////////////////////////
  ////  END valid adapter values
  //////////////////////////////////////////////////////////////////////////

  /**
   * Set the name of the adapter.
   *
   * @param adapter the name of the adapter to use such as "JavaClass".
   */
  void setAdapter(String adapter);

  /**
   *
   * @return the adapter the name of the adapter to use such as "JavaClass".
   */
  String getAdapter();

  /**
   * Enable or disable schema inheritance for generated schemas.
   *
   * @param schemaInheritance true to enable inheritance for all schemas or false if disabled.
   */
  void setSchemaInheritance(boolean schemaInheritance);

  /**
   * Returns whether schema inheritance is being used for generated schemas.
   *
   * @return true if inheritance is enabled for all schemas or false if disabled.
   */
  boolean doSchemaInheritance();

  /**
   * Set the base URI for the generated web service.
   *
   * @param baseUri The string used to replace the baseUri value in generated URIs
   */
  void setBaseUri(String baseUri);

  /**
   * Return the base URI for the generated web service.
   *
   * @see #setBaseUri
   * @return The string used to replace the baseUri value in generated URIs
   */
  String getBaseUri();

  /**
   * Sets the server URI for the generated web service.
   *
   * @param serverUri String used to substitute the serverUri value in generated URIs.
   */
  void setServerUri(String serverUri);

  /**
   * Returns the server URI for the generated web service.
   *
   * @see #setServerUri
   * @return String used to substitute the serverUri value in generated URIs.
   */
  String getServerUri();

  /**
   * Set the soapEndpoint.
   *
   * @param soapEndpoint The SOAP endpoint for the web service.
   */
  void setSoapEndpoint(String soapEndpoint);

  /**
   * Return the soapEndpoint.
   *
   * @return The soapEndpoint.
   */
  String getSoapEndpoint();

  /**
   * Set the soap operation namespace format string.
   *
   * @param operationNamespaceFormat a format string used to generate soap operation namespaces
   */
  void setOperationNamespaceFormat(String operationNamespaceFormat);

  /**
   * Get the soap operation namespace format string.
   *
   * @return a format string used to generate soap operation namespaces
   */
  String getOperationNamespaceFormat();

  /**
   * Creates a namespace specified for the operation.
   *
   * @param serviceName       the name of the service in which the operation is contained.
   * @param portTypeName      the name of the service portType in which the operation is contained.
   * @param operationName     the name of the operation.
   * @return operation namespace.
   * @throws java.text.ParseException When the operation namespace format cannot be parsed.
   */
  String getOperationNamespace(String serviceName, String portTypeName, String operationName) throws ParseException;

  /**
   * Set the SOAPAction format for the operations found in the web service.
   *
   * @param soapActionFormat String used to generate SOAPActions e.g. %B%P for baseUri and portType
   */
  void setSoapActionFormat(String soapActionFormat);

  /**
   * Get the SOAPAction format for the operations found in the web service.
   *
   * @return String used to generate SOAPActions e.g. %B%P for baseUri and portType
   */
  String getSoapActionFormat();

  /**
   * Creates a SOAPAction implied from the template format specified for this property object.
   *
   * @param serviceName       the name of the service in which the operation is contained.
   * @param portTypeName      the name of the service portType in which the operation is contained.
   * @param operationName     the name of the operation.
   * @return operation SOAPAction.
   * @throws java.text.ParseException When the soapAction cannot be parsed.
   */
  String getSoapAction(String serviceName, String portTypeName, String operationName) throws ParseException;

  /**
   * Set whether duplicate operation names are allowed within a web service.
   *
   * @param allowDuplicateNames Indicates whether two operations in the same WS can have the same name.
   */
  void setAllowDuplicateNames(boolean allowDuplicateNames);

  /**
   * Return whether duplicate operation names are allowed within a web service.
   *
   * @return         Indicates whether two operations in the same WS can have the same name.
   */
  boolean allowDuplicateNames();

  /**
   * Sets the SOAP Body use for the SOAP messages in the generated WSDL.
   *
   * @param use The SOAP body encoding format
   * @see #LITERAL
   * @see #ENCODED
   */
  void setUse(String use);

  /**
   * Returns the SOAP Body use for the SOAP messages in the generated WSDL.
   *
   * @return The SOAP body encoding format
   * @see #LITERAL
   * @see #ENCODED
   */
  String getUse();

  /**
   * Set whether array types are represented via simple type lists.
   *
   * @param simpleTypeLists   if true array types are represented as simple type lists.
   */
  void setSimpleTypeLists(boolean simpleTypeLists);

  /**
   * Return whether array types are represented via simple type lists.
   *
   * @return  if true array types are represented as simple type lists.
   */
  boolean isSimpleTypeLists();

  /**
   * Set whether string array types are represented as string lists.
   *
   * @param stringLists   If true, string arrays are represented as lists.
   */
  void setStringLists(boolean stringLists);

  /**
   * Return whether string array types are represented as string lists.
   *
   * @return If true, string arrays are represented as lists.
   */
  boolean isStringLists();

  /**
   * Set whether or not one-way (void-return) operations should
   * be generated.
   *
   * @param onewayOperations  a boolean value where <code>true</code> indicates that one-way operations are generated.
   */
  void setOnewayOperations(boolean onewayOperations);

  /**
   * Returns whether or not one-way (void-return) operations should
   * be generated.
   *
   * @return a boolean value where <code>true</code> indicates that one-way operations are generated.
   */
  boolean generateOnewayOperations();

  /**
   * Set the type of serialization mappings to use for a web service.
   * The options are {@link #REFLECTION_SERIALIZATION_POLICY}, {@link #JAVABEAN_SERIALIZATION_POLICY},
   * {@link #DEFAULT_SERIALIZATION_POLICY}.
   *
   * @param serializationPolicy The serialization policy for mapping classes to types.
   * @see #REFLECTION_SERIALIZATION_POLICY
   * @see #JAVABEAN_SERIALIZATION_POLICY
   * @see #DEFAULT_SERIALIZATION_POLICY
   */
  void setSerializationPolicy(int serializationPolicy);

  /**
   * Return the serialization policy.
   *
   * @see #setSerializationPolicy(int)
   * @return The serialization policy.
   */
  int getSerializationPolicy();

  /**
   * Set whether the IDL 2.3 scoping rules are suppressed by the parser.
   *
   * @param suppressIdl2_3ScopingRules if true, the scoping rules are suppressed.
   */
  public void setSuppressIdl2_3ScopingRules(boolean suppressIdl2_3ScopingRules);

  /**
   * Return whether the IDL 2.3 scoping rules are suppressed by the parser.
   * See {@link #setSuppressIdl2_3ScopingRules(boolean)}.
   *
   * @return a boolean value where <code>true</code> indicates that the IDL 2.3 scoping rules are suppressed.
   */
  boolean doSuppressIdl2_3ScopingRules();

}
