package com.jalmedex.capeconnect.wsdl.generator.config;

import java.text.ParseException;

/**
 * The properties involved in the generation.
 */
public interface GenerationProperties
{
	/**
	 * These are compile-time constants, so callers inline them. Changing a value needs those
	 * callers recompiled.
	 */
	String	LITERAL = "literal";
	String	ENCODED = "encoded";
	/**
	 * setUse falls back to LITERAL for null or unrecognised values.
	 */
	String	DEFAULT_USE = LITERAL;

	String	DOCUMENT = "document";
	/**
	 * Default for isWrapped.
	 */
	boolean	DEFAULT_WRAPPED = true;
	String	RPC = "rpc";
	/**
	 * setStyle falls back to RPC for null or unrecognised values.
	 */
	String	DEFAULT_STYLE = RPC;
	/**
	 * Default for isWrappedLiteralArrays.
	 */
	boolean	DEFAULT_LITERAL_WRAPPED_ARRAYS = true;

	/**
	 * Placeholders in the operation namespace and SOAPAction patterns. %S, %P and %M become the
	 * service, port type and operation names. For example, "urn:%S:%M" with service "Calc" and
	 * operation "add" gives "urn:Calc:add". A null or empty name leaves its placeholder
	 * unreplaced.
	 */
	String	BASE_URI_ID			= "%B";
	String	SERVICE_NAME_ID		= "%S";
	String	PORT_TYPE_NAME_ID	= "%P";
	String	OPERATION_NAME_ID	= "%M";

	/**
	 * A constant that represents all kinds of serialization.
	 */
	int	DEFAULT_SERIALIZATION_POLICY = 3;
	/**
	 * A constant that represents the usage of JavaBeans serialization types.
	 */
	int	JAVABEAN_SERIALIZATION_POLICY = 2;
	/**
	 * A constant that represents the usage of reflection serialization types.
	 */
	int	REFLECTION_SERIALIZATION_POLICY = 1;

	/**
	 * A constant that represents the value for the JavaClass adapter.
	 */
	String	JAVACLASS_ADAPTER = "JavaClass";

	/**
	 * Default for isUseNillable.
	 */
	boolean DEFAULT_USE_NILLABLE = false;

	/**
	 * Used by setActivationPolicy when the policy is null or not given.
	 */
	String DEFAULT_CLASS_POLICY = "application";

	/**
	 * Sets the Adapter to be used.
	 */
	void setAdapter( String adapter );
	/**
	 * Returns the Adapter to be used.
	 * <p>If it's an empty string, it should be used just like as an undefined one.
	 */
	String getAdapter();

	/**
	 * If set to true, the generator tries to mimic the JAX-RPC style by
	 * locating implementation methods first and then using schema
	 * inheritance to copy the data types in both input and output
	 * messages.
	 * @param schemaInheritance if true, we use the schema inheritance style.
	 */
	void setSchemaInheritance( boolean schemaInheritance );

	/**
	 * Reports the value given to setSchemaInheritance.
	 */
	boolean doSchemaInheritance();

	/**
	 * Sets the base URI to be used, which can be mapped in different
	 * specific URIs for a service and port.
	 * @param uri the base URI.
	 */
	void setBaseUri( String uri );

	/**
	 * Returns the base URI, which can be mapped in different
	 * specific URIs for a service and port.
     * @return the base URI.
	 */
	String getBaseUri();

	/**
	 * Sets the base URI of a server.
	 * @param uri the server's base URI.
	 */
	void setServerUri( String uri );

	/**
	 * Returns the server's base URI.
     * @return the server's base URI.
	 */
	String getServerUri();

	/**
	 * Sets the SOAP endpoint to be used instead of the default one.
	 * <p>If set to an empty string, uses the default serverUri as the endpoint.
	 * @param endpoint the SOAP endpoint to be used, can be <code>null</code>.
	 */
	void setSoapEndpoint( String endpoint );

	/**
	 * Returns the SOAP endpoint to be used.
	 * @return the SOAP endpoint to be used, can be <code>null</code>.
	 */
	String getSoapEndpoint();

	/**
	 * Sets the pattern for the operations namespace.
	 * @param format the operations namespace pattern.
	 */
	void setOperationNamespaceFormat( String format );

	/**
	 * Gets the operation namespace format.
     * @return the operation's pattern.
	 */
	String getOperationNamespaceFormat();

	/**
	 * Returns the complete operation namespace URI for a given service,
	 * port type and operation names. This is accomplished by reading
	 * the operation pattern (if any) and replacing any variables
	 * found by their corresponding names (in case a <code>null</code> or
	 * an empty string is supplied, no variable replacement takes place).
	 * <p>If the operations namespace pattern is the empty string, it
	 * returns <code>null</code>.
	 * @param serviceName the service name.
	 * @param portTypeName the port type name.
	 * @param operationName the operation name.
	 * @return the complete operations namespace, or <code>null</code>.
	 */
	String getOperationNamespace( String serviceName,
	                              String portTypeName,
	                              String operationName )
	throws ParseException;

	/**
	 * Sets the SOAPAction pattern.
	 * @param format the SOAPAction pattern.
	 */
	void setSoapActionFormat( String format );

	/**
	 * Returns the SOAPAction pattern.
	 * @return the SOAPAction pattern.
	 */
	String getSoapActionFormat();

	/**
	 * Returns the SOAPAction for a given service, port type and
	 * operation names. This is accomplished by reading the SOAPAction
	 * pattern (if any) and replacing any variables found by their
	 * corresponding names (in case a <code>null</code> or an empty string
	 * is supplied, no variable replacement takes place).
	 * <p>If the SOAPAction pattern is the empty string, it returns
	 * <code>null</code>.
	 * @param serviceName the service name.
	 * @param portTypeName the port type name.
	 * @param operationName the operation name.
	 * @return the SOAPAction, or <code>null</code>.
	 */
	String getSoapAction( String serviceName,
	                      String portTypeName,
	                      String operationName )
	throws ParseException;

	/**
	 * If set to true, the generator will try to generate duplicate names
	 * for schema elements and types, when it finds any.
     * @param dups duplicate names.
	 */
	void setAllowDuplicateNames( boolean dups );

	/**
	 * Reports the value given to setAllowDuplicateNames.
	 */
	boolean allowDuplicateNames();

	/**
	 * Sets the "use" property: encoded or literal.
	 * <p>If the given string does not denote one of those constants, or
	 * it's <code>null</code>, it defaults to <code>LITERAL</code>.
	 * @param use the use property.
	 */
	void setUse( String use );

	/**
	 * Returns the "use" property: encoded or literal.
	 * @return the use property.
	 */
	String getUse();

	/**
	 * Sets the "style" property: document or rpc.
	 * <p>If the given string does not denote one of those constants, or
	 * it's <code>null</code>, it defaults to <code>RPC</code>.
	 * @param style the style property.
	 */
	void setStyle( String style );

	/**
	 * Returns the "style" property: document or rpc.
	 * @return the style property.
	 */
	String getStyle();

	/**
	 * Wrapping applies with the document style. Its default is DEFAULT_WRAPPED.
	 */
	void setWrapped( boolean wrap );

	boolean isWrapped();

	/**
	 * Controls whether literal arrays are wrapped. Its default is DEFAULT_LITERAL_WRAPPED_ARRAYS.
	 */
	void setWrappedLiteralArrays( boolean wrap );

	boolean isWrappedLiteralArrays();

	/**
	 * Controls whether generated elements are nillable. Its default is DEFAULT_USE_NILLABLE.
	 */
	void setUseNillable( boolean nillable );

	boolean isUseNillable();

	/**
	 * Returns the activation policy for classes.
	 * @return the activation policy for classes.
	 */
	String getActivationPolicy();
	/**
	 * Sets the activation policy for classes.
	 * <p>If not specified (or <code>null</code>), defaults to
	 * <code>DEFAULT_CLASS_POLICY</code>.
	 * @param policy the class's activation policy.
	 */
	void setActivationPolicy( String policy );

	/**
	 * Sets the simple type lists property.
	 * <p>This only affects array (or <code>List</code>) of simple types.
	 * @param activate if true, simple types arrays (or <code>List</code>)
	 * are generated as simple types lists, otherwise wrapped.
	 */
	void setSimpleTypeLists( boolean activate );

	/**
	 * Gets the status of the simple type lists property.
     * @return status of simple type lists property.
	 */
	boolean isSimpleTypeLists();

	/**
	 * Sets the string lists property.
	 * <p>This only affects array (or <code>List</code>) of String, overriding
	 * the simple types list.
	 * @param activate if true, Strings arrays (or <code>List</code>) are
	 * generated as string lists, otherwise as simple types lists or wrapped,
	 * depending the simple types lists property.
	 */
	void setStringLists( boolean activate );

	/**
	 * Gets the status of the string lists property.
     * @return status of string lists property.
	 */
	boolean isStringLists();

	/**
	 * Controls whether one-way operations are generated.
	 */
	void setOnewayOperations( boolean val );

	boolean generateOnewayOperations();

	/**
	 * Sets the serialization policy type to be used.
	 * @param policy the policy type.
	 * @see DEFAULT_SERIALIZATION_POLICY
	 * @see JAVABEAN_SERIALIZATION_POLICY
	 * @see REFLECTION_SERIALIZATION_POLICY
	 */
	void setSerializationPolicy( int policy );

	/**
	 * Gets the serialization policy type.
     * @return the policy type.
	 * @see DEFAULT_SERIALIZATION_POLICY
	 * @see JAVABEAN_SERIALIZATION_POLICY
	 * @see REFLECTION_SERIALIZATION_POLICY
	 */
	int getSerializationPolicy();

    /**
     * Sets whether the IDL 2.3 scoping rules are suppressed.
     * @param suppress true to suppress them.
     */
	void setSuppressIdl2_3ScopingRules( boolean suppress );
	/**
	 * This property only affects components created through a CORBA IDL. In
	 * case this property is set, it suppresses the IDL version 2.3 processing
	 * of scope rules. This implies that only the <b>first</b> level of scope
	 * is kept in the WSDL, thus the operations' parameters are defined in the
	 * operations' namespace, not in the interface's namespace nor in the
	 * module(s) namespace.
     * @return true if to suppress or not.
	 */
	boolean doSuppressIdl2_3ScopingRules();
}
