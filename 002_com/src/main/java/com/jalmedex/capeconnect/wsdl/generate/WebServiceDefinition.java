package com.jalmedex.capeconnect.wsdl.generate;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the settings of a web service for which WSDL is generated.
 * 
 */
public class WebServiceDefinition {

    /*
     * Constructor
     */
    public WebServiceDefinition(String name, int serviceType) {

        // The name must be set before setDefaultValues, because the defaults copy it into the WSDL
        // comment.
        setName(name);

        setDefaultValues();

        // The component list and service type are set after the defaults and are never reset by
        // setDefaultValues.
        this._components = new ArrayList();

        this._serviceType = serviceType;
    }

    public void setName(String name) {

        this._name = name;
    }

    public String getName() {
        return _name;
    }

    public int getServiceType() {
        return _serviceType;
    }

    public void setBaseUri(String baseUri) {

        this._baseUri = baseUri;
    }

    public String getBaseUri() {

        return this._baseUri;
    }

    public void setServerUri(String serverUri) {

        this._serverUri = serverUri;
    }

    public String getServerUri() {

        return this._serverUri;
    }

    public void setSoapEndPoint(String SoapEndPoint) {
        this._SoapEndPoint = SoapEndPoint;
    }

    public String getSoapEndPoint() {
        return _SoapEndPoint;
    }

    public void setWsdlComment(String comment) {
        this._comment = comment;
    }

    public String getWsdlComment() {

        return this._comment;
    }

    /**
     * Sets the format for the SOAPAction of all methods in the WSDL. The SOAP
     * Action is a URI used to identify the desired method.
     * 
     * @param SoapActionFormat
     *            The SOAP Action format
     */

    protected void setSoapActionFormat(String SoapActionFormat) {

        this._SoapActionFormat = SoapActionFormat;
    }

    public String getSoapActionFormat() {
        return this._SoapActionFormat;
    }

    /**
     * Sets the format for the namespace of all methods in the WSDL.
     * 
     * @param methodNamespaceFormat
     *            The method naming format
     */
    public void setMethodNamespaceFormat(String methodNamespaceFormat) {

        this._methodNamespaceFormat = methodNamespaceFormat;
    }

    public String getMethodNamespaceFormat() {
        return this._methodNamespaceFormat;
    }

    /**
     * Overrides the format for the namespace of all methods in the WSDL.
     * 
     * @param methodNamespace
     *            The method namespace
     */
    public void setMethodNamespace(String methodNamespace) {

        this._methodNamespace = methodNamespace;
    }

    public String getMethodNamespace() {
        return this._methodNamespace;
    }

    public void addComponent(WebServiceComponent wsc) {

        this._components.add(wsc);
    }

    public Iterator getComponentsIterator() {

        return this._components.iterator();
    }

    /**
     * Get the Target Namespace for this WSDL Document
     * 
     * @return target namespace
     */
    public String getTargetNamespace() {

        // Set targetNamespace if not set explicitly
        if (_targetNamespace == null) {
            String baseUri = getBaseUri();
            _targetNamespace = baseUri + ((baseUri.charAt(baseUri.length() - 1) == '/') ? "" : "/") + this.getName() + ".wsdl";
        }

        return this._targetNamespace;
    }

    public void setTargetNamespace(String namespace) {
        _targetNamespace = namespace;
    }

    /**
     * Get the Schema Namespace for this WSDL Document
     * 
     * @return schema namespace
     */
    public String getSchemaNamespace() {

        // Set schemaNamespace if not set explicitly
        if (_schemaNamespace == null) {
            String baseUri = getBaseUri();
            _schemaNamespace = baseUri + ((baseUri.charAt(baseUri.length() - 1) == '/') ? "" : "/") + this.getName() + ".xsd";
        }

        return this._schemaNamespace;
    }

    public void setSchemaNamespace(String namespace) {
        _schemaNamespace = namespace;
    }

    public String getOutputDir() {

        return this._outDir;
    }

    public void setOutputDir(String outDir) {

        _outDir = outDir;
    }

    public boolean generateWsml() {
        return this._genWsml;
    }

    public void setGenerateWsml(boolean genWsml) {

        _genWsml = genWsml;
    }

    public boolean generateMap() {
        return this._genMap;
    }

    public void setGenerateMap(boolean genMap) {
        _genMap = genMap;
    }

    public void setDeploymentDescriptor(String dd) {
        this._dd = dd;
    }

    public String getDeploymentDescriptor() {
        return this._dd;
    }

    public int getSerializationType() {
        return _serializationType;
    }

    /**
     * Set the type of serialization to be used
     */
    public void setSerializationType(int serializationType) {
        _serializationType = serializationType;
    }

    public boolean isPolymorphismAllowed() {
        return _polymorphismAllowed;
    }

    /**
     * Should inheritance (polymorphism) be used when converting schema types to
     * Java Classes
     */
    public void setPolymorphismAllowed(boolean polymorphism) {
        _polymorphismAllowed = polymorphism;
    }

    /**
     * Policy for including methods in the WSDL.
     */
    public void setIncludeMethodsPolicy(int include) {
        _includeMethods = include;
    }

    public int getIncludeMethodsPolicy() {
        return _includeMethods;
    }

    /**
     * Whether or not to allow duplicate names (operation names(method names) or
     * parameter names(argument names)).
     */
    public boolean getAllowDuplicateNames() {
        return _allowDupNames;
    }

    /**
     * Whether or not to allow duplicate names (operation names(method names) or
     * parameter names(argument names)).
     */
    public void setAllowDuplicateNames(boolean allow) {
        _allowDupNames = allow;
    }

    /**
     * This is public and may be called again. It resets every setting below, and the namespaces go
     * back to being derived. It leaves the name, service type, components, SOAP action format,
     * method namespace settings and deployment descriptor unchanged.
     */
    public void setDefaultValues() {

        setBaseUri("http://www.vendor.example");

        setServerUri("http://localhost:8000");

        // The comment takes the name at the time of this call; a later setName does not update it.
        setWsdlComment(getName());

        setSoapEndPoint("ccx/%S");

        setOutputDir(".");

        setGenerateWsml(false);

        setGenerateMap(false);

        setPolymorphismAllowed(true);

        setSerializationType(3);

        setIncludeMethodsPolicy(METHOD_DEFAULT);

        setAllowDuplicateNames(DEFAULT_DUPLICATE_NAMES);

        // generated from base URI and name if null
        setSchemaNamespace(null);

        // generated from base URI and name if null
        setTargetNamespace(null);
    }

    /**
     * The numeric values do not follow declaration order: METHOD_JAVABEAN is 1 and METHOD_ALL is
     * 2.
     */
    public static final int METHOD_DEFAULT = 0;
    public static final int METHOD_ALL = 2;
    public static final int METHOD_JAVABEAN = 1;
    public static final boolean DEFAULT_DUPLICATE_NAMES = false;

    /**
     * These initialisers match what setDefaultValues assigns during construction.
     */
    private boolean _polymorphismAllowed = true;

    private int _includeMethods = METHOD_DEFAULT;

    private boolean _allowDupNames = DEFAULT_DUPLICATE_NAMES;

    private boolean _genMap;

    private boolean _genWsml;

    // output directory for generated files
    private String _outDir;

    private String _name;

    private String _baseUri;

    private String _serverUri;

    private String _SoapEndPoint;

    private String _SoapActionFormat;

    private String _comment;

    private String _methodNamespaceFormat;

    private String _methodNamespace;

    private String _schemaNamespace;

    private String _targetNamespace;

    private String _dd;

    private ArrayList _components;

    private int _serializationType;

    private int _serviceType;
}
