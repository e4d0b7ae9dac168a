package com.jalmedex.capeconnect.wsdl.generate;

import java.util.StringTokenizer;

/**
 * Container for wsdl generator input args
 */
public class WsdlGenValues {

    // add default values
    public void setDefaultValues() {
        // Only null fields are filled, except that the port name and output file are always
        // overwritten. Calling this after setPortName or setOutputFile discards those values.
        if (_baseUri == null) {
            _baseUri = WsdlGenConfig.DEFAULT_BASE_URI;
        } // end if
        if (_serverUri == null) {
            _serverUri = WsdlGenConfig.DEFAULT_SERVER_URI;
        } // end if
        if (_comment == null) {
            // Falls back to the service name, so it stays null if that is still null.
            _comment = _serviceName;
        } // end if
        // Unconditional: the port name always tracks the service name at this point.
        _portName = _serviceName;
        if (_applicationName == null) {
            _applicationName = _serviceName;
        } // end if
        // With no directory and application name Bank, the output file is Bank.wsdl. With
        // directory out it becomes out/Bank.wsdl, using the platform separator.
        if (_outputDir == null) {
            _outputFile = _applicationName+
                WsdlGenConfig.DEFAULT_WSDL_EXT;
        } else {
            _outputFile = _outputDir+java.io.File.separator+_applicationName+
                WsdlGenConfig.DEFAULT_WSDL_EXT;
        } // end if
        if (_soapLocation == null) {
            _soapLocation =  WsdlGenConfig.SOAP_LOCATION_ATTR_NAME_VALUE;
        } // end if

    } // end method setDefaultValues

    public void setDescriptor(String descriptor) {
        _descriptor = descriptor;
    } // end method setDescriptor

    public String getDescriptor() {
        return _descriptor;
    } // end method getDescriptor

    public void setServiceName(String serviceName) {
        _serviceName = serviceName;
        // Order matters: set the base URI, application name, output dir, comment and soap location
        // before this call so the defaults respect them. Set the port name and output file after
        // it.
        setDefaultValues();
    } // end method setServiceName

    public String getServiceName() {
        return _serviceName;
    } // end method getServiceName

    public void setBaseUri(String baseUri) {
        _baseUri = baseUri;
    } // end method setBaseUri

    public String getBaseUri() {
        return _baseUri;
    } // end method getBaseUri

    public void setComment(String comment) {
        _comment = comment;
    } // end method setComment

    public String getComment() {
        return _comment;
    } // end method getComment

    public void setPortName(String portName) {
        _portName = portName;
    } // end method setPortName

    public String getPortName() {
        return _portName;
    } // end method getPortName

    public void setOutputFile(String outputFile) {
        _outputFile = outputFile;
    } // end method setOutputFile

    public String getOutputFile() {
        return _outputFile;
    } // end method getOutputFile

    public void setOutputDir(String outputDir) {
        _outputDir = outputDir;
    } // end method setOutputDir

    public String getOutputDir() {
        return _outputDir;
    } // end method getOutputDir

    public void setApplicationName(String applicationName) {
        _applicationName = applicationName;
    } // end method setApplicationName

    public String getApplicationName() {
        return _applicationName;
    } // end method getApplicationName

    public void setSourceLocation(String sourceLocation) {
        _sourceLocation = sourceLocation;
    } // end method setSourceLocation

    public String getSourceLocation() {
        return _sourceLocation;
    } // end method getSourceLocation

    public void setServerUri(String serverUri) {
        _serverUri = serverUri;
    } // end method setServerUri

    public String getServerUri() {
        return _serverUri;
    } // end method getServerUri

    public void setGenerateWsml(boolean gen) {
        _generateWsml = gen;
    } // end method setGenerateWsml

    public boolean getGenerateWsml() {
        return _generateWsml;
    } // end method getGenerateWsml

    public void setSoapLocation(String soapLocation) {
        _soapLocation = soapLocation;
    } // end method setSoapLocation

    public String getSoapLocation() {
        return _soapLocation;
    } // end method getSoapLocation

    public void setServiceClasses(String serviceClasses) {
        _serviceClasses = serviceClasses;
    } // end method setServiceClasses

    public String getServiceClasses() {
        return _serviceClasses;
    } // end method getServiceClasses

    public void setJndiName(String jndiName) {
        _jndiName = jndiName;

        java.util.ArrayList jndiNames = new java.util.ArrayList(5);
        // Consecutive commas yield no empty names, and each name is trimmed, so "a, b" gives "a"
        // and "b".
        StringTokenizer st = new StringTokenizer(_jndiName, ",");
        while (st.hasMoreTokens()) {
            jndiNames.add(st.nextToken().trim());
        }; // end while

        // A new iterator replaces the old one, so getNextJndiName starts again from the first
        // name.
        _jndiNameIterator = jndiNames.iterator();
    } // end method setJndiName

    public String getJndiName() {
        // Returns the raw comma list, or the service name when no list was set.
        return (_jndiName == null)?_serviceName:_jndiName ;
    } // end method getJndiName

    /**
     * Hands out the names in order, then the service name for every later call. For "a,b" the
     * calls return a, b, service, service.
     */
    public String getNextJndiName() {
        String nextJndiName = null;
        if (_jndiNameIterator != null) {
            if (_jndiNameIterator.hasNext()) {
                nextJndiName =  (String)_jndiNameIterator.next();
            } // end if
        } // end if

        nextJndiName = (nextJndiName == null)?_serviceName:nextJndiName;
        return nextJndiName ;
    } // end method getNextJndiName

    public String getSoapAction() {
        return _soapAction;
    } // end method getSoapAction

    public void setSoapAction(String soapAction) {
        _soapAction = soapAction;
    } // end method setSoapAction

    public String getMethodNamespace() {
        return _methodNamespace;
    } // end method getMethodNamespace

    public void setMethodNamespace(String methodNamespace) {
        _methodNamespace = methodNamespace;
    } // end method setMethodNamespace

    public String getSchemaNamespace() {
        return _schemaNamespace;
    } // end method getSchemaNamespace

    public void setSchemaNamespace(String schemaNamespace) {
        _schemaNamespace = schemaNamespace;
    } // end method setSchemaNamespace


    private String _descriptor;
    private String _serviceName;
    private String _baseUri;
    private String _comment;
    private String _portName;
    private String _outputFile;
    private String _outputDir;
    private String _sourceLocation;
    private String _applicationName;
    private String _serverUri;
    private boolean _generateWsml = false;
    private String _soapLocation;
    private String _serviceClasses;
    private String _jndiName = null; // comma delimited list
    private String _methodNamespace;
    private String _soapAction;
    private String _schemaNamespace;
    /**
     * Advanced only by getNextJndiName and reset only by setJndiName.
     */
    java.util.Iterator _jndiNameIterator = null;
} // end class WsdlGenValues
