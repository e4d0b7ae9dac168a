package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The interface for dynamic soap proxy objects.
 */
public interface SoapProxy {    
    
    //*************************************************************************
    //
    // Constants
    //
    //*************************************************************************
    /** Key for call style (rpc or document) */
    public static final String KEY_CALL_STYLE = "style";
    
    /** Key for call use (encoded or literal) */
    public static final String KEY_CALL_USE =  "use";
    
    /** Key for call encoding type */
    public static final String KEY_ENCODING_TYPE = "encoding";

    /** Key for schema type */
    public static final String KEY_SCHEMA_VERSION = "schema.version";
    
    /** rpc style */
    public static final String CALL_STYLE_RPC = "rpc";
    
    /** document style */
    public static final String CALL_STYLE_DOCUMENT = "document";
    
    /** encoded use */
    public static final String CALL_USE_ENCODED = "encoded";
    
    /** literal use */
    public static final String CALL_USE_LITERAL = "literal";
    
    /** SOAP encoding style */
    public static final String SOAP_ENCODING =  "http://schemas.xmlsoap.org/soap/encoding/";
    
    /** XML Schema 2001 namespace */
    public static final String XML_SCHEMA_VERSION_2001 = "http://www.w3.org/2001/XMLSchema";

    /** key for elementFormDefault */
    public static final String KEY_ELEMENTFORM = "elementform";
    
    /** elementFormDefault qualified attribute value */
    public static final String ELEMENTFORM_QUALIFIED = "qualified";
    
    /** elementFormDefault unqualified attribute value */
    public static final String ELEMENTFORM_UNQUALIFIED = "unqualified";

    /** key for targetNamespace */
    public static final String KEY_TARGETSCHEMA = "targetns";
    
    
    //*************************************************************************
    //
    // Methods
    //
    //*************************************************************************    
    /**
     * Turn debug/logging on/off
     */
    public void $_setDebugLevel(int debugLevel);
    
    
    /**
     * Set the endpoint URL for this proxy to talk to
     * 
     * @param url the URL to set this proxy to use. The given URL will
     * replace whatever was already set.
     */
    public void $_setEndpointURL(URL url);
    
    
    /**
     * Set the caller credentials
     *
     * @param user the name of the user.  The format of this depends on the
     * security model implemented on the server 
     * @param credentials typically a password for authentication of the caller 
     */
    public void $_setCallerCredentials(String user, char[] credentials);
    
    
    /**
     * Set the schema version for encoding
     *
     * @param version schema version identifier.  This version will be used to define
     * the namespace to which all elements are qualified. 
     */
    public void $_setSchemaVersion(String version);
    
    
    /**
     * Method invoke for a CC request.
     * 
     * @param uri the target for this call
     * @param ns the target namespace for elements in this call
     * @param methodName the named method to call on the target 
     * @param args an array of operation arguments
     * @param resultType the type to convert the result to 
     * @return the value of the call
     */
    public java.lang.Object $_invokeRequest(java.lang.String uri, java.lang.String ns,
                                            java.lang.String methodName,
                                            java.lang.Object[] args, java.lang.Class resultType) 
    throws java.rmi.RemoteException;
    
    
    /**
     * Method invoke for a CC request.
     * 
     * @param uri the target for this call
     * @param ns the target namespace for elements in this call
     * @param methodName the named method to call on the target 
     * @param argNames an array of operation arguments names in same order as args
     * @param args an array of operation arguments
     * @param resultType the type to convert the result to 
     * @return the value of the call
     */
    public java.lang.Object $_invokeRequest(java.lang.String uri, java.lang.String ns,
                                            java.lang.String methodName, java.lang.String[] argNames, 
                                            java.lang.Object[] args, java.lang.Class resultType) 
    throws java.rmi.RemoteException;
    
    
    /**
     * Method invoke for a CC request.
     * 
     * @param uri the target for this call
     * @param ns the target namespace for elements in this call
     * @param methodName the named method to call on the target 
     * @param argNames an array of operation arguments names in same order as args
     * @param args an array of operation arguments
     * @param resultType the type to convert the result to 
     * @param options a generic map of encoding/execution options
     * @return the value of the call
     */
    public java.lang.Object $_invokeRequest(java.lang.String uri, java.lang.String ns,
                                            java.lang.String methodName, java.lang.String[] argNames, 
                                            java.lang.Object[] args, java.lang.Class resultType, 
                                            java.util.Map options) 
    throws java.rmi.RemoteException;
    

    /**
     * Get an ouput parameter value from the last method response.
     * 
     * @param name the name of the value to retrieve
     * @param paramType the Java type of the output parameter
     * @return an Object representing the output parameter
     */
    public java.lang.Object $_getOutputParameter(String name, Class paramType) 
    throws java.rmi.RemoteException;

    
    /**
     * Clear the last response data.
     */
    public void $_clearLastResponse();

    
    /**
     * Set the call style and use in the call options map.
     */
    public void $_setStyleAndUse(Map options, String style, String use);


    /**
     * Set the authenticator for this proxy.
     */
    public void $_setAuthenticator(Authenticator authenticator); 


    /**
     * Get the Authenticator associated with this proxy.
     */
    public Authenticator $_getAuthenticator();
        
}
