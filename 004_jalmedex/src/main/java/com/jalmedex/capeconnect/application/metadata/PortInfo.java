package com.jalmedex.capeconnect.application.metadata;

import java.util.Collection;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * A WSDL port: its endpoint address, target namespace and the bindings reached through it.
 */
public interface PortInfo 
{
    /**
     * Adds a new BindingInfo to this PortInfo.
     * @param info a new BindingInfo
     */
    public abstract void addBindingInfo(BindingInfo info);

    /**
     * Gets a specific BindingInfo from the set of <code>BindingInfo</code> objects
     * represented by this <code>PortInfo</code> instance.  The lookup is 
     * based on the BindingInfo's name.
     */
    public abstract BindingInfo getBindingInfo(String name);

    /**
     * Gets a BindingInfo by its interface name.
     */
    public abstract BindingInfo getBindingInfoFromInterfaceName(String interfaceName);

    /**
     * Returns all of the BindingInfos that are present in this
     * PortInfo instance.
     */
    public abstract Iterator getBindings();

    /**
     * Gets all BindingInfo present in this PortInfo.
     * @return The contents of this PortInfo as a Java Collection.
     */
    public Collection getBindingInfos();

    /**
     * Port-level form of BindingInfo.getOperationByElementName.
     */
    public abstract OperationInfo findOperation(QName operationQName);

    /**
     * Port-level form of BindingInfo.getQNameByLocalName.
     */
    public abstract QName findOperationQName(String operationName);

    public abstract int getBindingCount();

    /**
     * Address clients send requests to for this port.
     */
    public String getEndpoint();

    public void setEndpoint(String endpoint);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getTargetNamespace();

    public abstract void setTargetNamespace(String targetNamespace);

}
