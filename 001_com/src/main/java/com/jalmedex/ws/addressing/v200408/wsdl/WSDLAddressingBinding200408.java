package com.jalmedex.ws.addressing.v200408.wsdl;

import com.jalmedex.ws.addressing.AddressingException;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.wsdl.ServiceName;
import com.jalmedex.ws.addressing.wsdl.UsingAddressing;
import com.jalmedex.ws.addressing.wsdl.impl.WSDLAddressingBindingImpl;

import javax.xml.namespace.QName;

public class WSDLAddressingBinding200408 extends WSDLAddressingBindingImpl {
    /**
     * One fixed fault action for every operation and fault in this version.
     */
    private static final String DEFAULT_FAULT_ACTION =
            "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault";
    
    public WSDLAddressingBinding200408() {
        super(new WSDLAddressingConstants200408());
    }
    
    /**
     * createDefaultFaultAction
     * @param targetNamespace the namespace of the target service
     * @param interfaceName the name of the target interface
     * @param operationName the name of the target operation
     * @param faultName the name of the fault message
     *
     * For 200408, return the value "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault"
     */
    
    public String createDefaultFaultAction(String targetNamespace, QName interfaceName,
            String operationName, String faultName) {
        // All arguments are ignored, including nulls.
        return DEFAULT_FAULT_ACTION;
    }
    
    /**
     * createDefaultInputAction
     *
     * @param targetNamespace the namespace of the target service
     * @param interfaceName the name of the target interface
     * @param operationName the name of the target operation
     * @param inputName the name of the input message
     *
     * For 200408, return targetNamespace/PortTypeName/inputName, using ':'
     * as the separator for urn: namespaces
     */
    public String createDefaultInputAction(String targetNamespace, QName interfaceName,
            String operationName, String inputName) {
        // A null namespace becomes "/". For example, port type Stock with input GetQuote gives
        // "/Stock/GetQuote".
        if (targetNamespace == null) {
            targetNamespace = "/";
        }
        
        char separator = targetNamespace.startsWith("urn:") ? ':' : '/';
        
        if (targetNamespace.length() == 0
                || targetNamespace.charAt(targetNamespace.length() - 1) != separator) {
            targetNamespace = targetNamespace  + separator;
        }
        
        // operationName is not used. interfaceName must be non-null, and a null inputName ends the
        // action with the text "null".
        return targetNamespace
        + interfaceName.getLocalPart() + separator
        + inputName;
    }
    
    
    /**
     * createDefaultOutputAction
     * @param targetNamespace the namespace of the target service
     * @param interfaceName the name of the target interface
     * @param operationName the name of the target operation
     * @param outputName the name of the output message
     *
     * For 200408 return targetNamespace/PortTypeName/outputName
     */
    public String createDefaultOutputAction(String targetNamespace, QName interfaceName,
            String operationName, String outputName) {
        // Output actions follow the same rule as input actions, with outputName as the last
        // segment.
        return createDefaultInputAction(targetNamespace, interfaceName,
                operationName, outputName);
    }
    
    /**
     * Return a new UsingAddressing.  
     * @param required whether Addressing is required
     * @throws AddressingException when UsingAddressing isn't supported in the Addressing version.
     */
    public UsingAddressing newUsingAddressing(boolean required)
    throws AddressingException {
        // Always throws, so callers must not rely on UsingAddressing for this version.
        throw new AddressingException(
                "UsingAddressing WSDL extension not supported by WS-Addressing version "+
                getAddressingConstants().getTargetNamespace());
    }
    
    /**
     * Returns the interface name specified by the given <code>EndpointReference</code>.
     *@return the name of the interface or null if not specified in the
     *<code>EndpointReference</code>
     * @throws AddressingException
     */
    public QName getInterfaceName(EndpointReference epr)
    throws AddressingException {
        return readInterfaceName(epr);
    }
    
    /**
     * Return the wsdl:Service/@serviceName and wsdl:Endpoint/@name specified
     * by this <code>EndpointReference</code>.
     *@return the wrapper class ServiceName, or null if not specified in the
     * EndpointReference
     * @throws AddressingException
     */
    public ServiceName getServiceName(EndpointReference epr)
    throws AddressingException {
        return readServiceName(epr);
    }
    
    /**
     * Adds the name of the interface specified by <code>interfaceName</code> to
     * the <code>EndpointReference</code>
     *@param epr <code>EndpointReference</code> to hold the <code>interfaceName</code>
     *@param interfaceName the name of the interface to write.
     *@throws AddressingException if the interface name could not be written to
     *<code>epr</code>.
     */
    public void setInterfaceName(EndpointReference epr, QName interfaceName)
    throws AddressingException {
        writeInterfaceName(epr, interfaceName);
    }
    
    /**
     *Writes <code>serviceName</code> to <code>epr</code>
     *@param epr <code>EndpointReference</code> to hold <code>serviceName</code>
     *@param serviceName the wrapper class <code>ServiceName</code> containing
     * the service name and port.
     *@throws AddressingException if <code>serviceName</code> could not be
     *written to <code>epr</code>.
     */
    public void setServiceName(EndpointReference epr, ServiceName serviceName)
    throws AddressingException {
        writeServiceName(epr, serviceName);
    }
    
}
