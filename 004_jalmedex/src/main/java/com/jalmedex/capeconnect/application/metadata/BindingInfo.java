package com.jalmedex.capeconnect.application.metadata;

import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * One WSDL binding: its operations, default style, transport and interface name, plus links back
 * to the owning PortInfo and ServiceInfo.
 */
public interface BindingInfo {
    /**
     * The SOAP over HTTP transport URI from the WSDL SOAP binding.
     */
    public static final String DEFAULT_TRANSPORT_URI = "http://schemas.xmlsoap.org/soap/http";
    /**
     * Sentinel name for an operation with no arguments; test it with equals, since QName compares
     * namespace and local part.
     */
    public static final QName QNAME_NO_ARGS = new QName(null, "_zero_args_");
    
    /**
     * Gets the <code>PortInfo</code> that owns this binding element.
     * @return the PortInfo that is the parent of this BindingInfo element
     */
    public abstract PortInfo getPortInfo();

    /**
     * Sets the <code>PortInfo</code> that owns this binding element.
     * @param info the PortInfo that is the parent of this BindingInfo
     */
    public abstract void setPortInfo(PortInfo info);

    /**
     * A new operation to be "added" to the existing ones in this binding.
     * @param operation an existing OperationInfo to be added to this Binding
     * @exception MetaDataException thrown if the added operation is somehow 
     *            invalid
     */
    public abstract void addOperation(OperationInfo operation)
        throws MetaDataException;

    /**
     * Finds an existing OperationInfo by the QName of its element.
     * @param operationQName the element QName of the operation
     * @return the matching OperationInfo
     */
    public abstract OperationInfo getOperationByElementName(QName operationQName);

    /**
     * Find the QName of an operation. 
     */ 
    public abstract QName getQNameByLocalName(String operation);

    /**
     * Operations added through addOperation.
     */
    public abstract Iterator getOperations();

    public abstract String getName();

    public abstract void setName(String name);

    public abstract Style getDefaultStyle();

    public abstract void setDefaultStyle(Style style);

    public abstract String getTransportURI();

    public abstract void setTransportURI(String transportURI);

    public abstract String getInterfaceName();

    public abstract void setInterfaceName(String interfaceName);

    /**
     * @return The ServiceInfo
     */
    ServiceInfo getServiceInfo();

    void setServiceInfo(ServiceInfo info);

}
