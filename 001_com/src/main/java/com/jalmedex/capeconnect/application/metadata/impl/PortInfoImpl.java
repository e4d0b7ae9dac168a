package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.utils.DefaultPropertySupport;

import javax.xml.namespace.QName;

/**
 * Contains information about a port in a WSDL definition. It is a base
 * implementation of PortInfo suitable for generic port support.
 * <p>
 * User code should not refer to this class directly, instead use the
 * convenience methods on ServiceInfo.
 * 
 * </p>
 * 
 */
public abstract class PortInfoImpl extends DefaultPropertySupport implements PortInfo
{
    private String name;
    private QName serviceName;
    private BindingInfo bindingInfo;
    private ServiceInfo serviceInfo;
    private String endpoint;
    /**
     * Fixed at construction and has no setter. Every other field stays null until the metadata
     * builder sets it.
     */
    private final String bindingType;
    private String targetNamespace;

    /**
     * Constructs a PortInfo.
     * 
     * @param aName          WSDL 1.1 name of this port.
     * @param aBindingType   The binding type for this port.
     *
     */
    public PortInfoImpl(final String aName, final String aBindingType)
    {
        // The name can be replaced later with setName. ServiceInfoImpl keys its port map by the
        // name read at add time, so renaming an added port leaves it under the old key.
        this.name = aName;
        this.bindingType = aBindingType;
    }

    
    /**
     * @return The {@link ServiceInfo} containing this port.
     */
    public ServiceInfo getServiceInfo()
    {
        return this.serviceInfo;
    }

    /**
     * Note : this method should not be called by user code, it is provided for
     * the Metadata builder.
     * 
     * @param aServiceInfo the {@link ServiceInfo} containing this port.
     */
    public void setServiceInfo(final ServiceInfo aServiceInfo)
    {
        this.serviceInfo = aServiceInfo;
    }

    /**
     * @return the name of the service containing this port.
     */
    public QName getServiceName()
    {
        return this.serviceName;
    }

    /**
     * Note : this method should not be called by user code, it is provided for
     * the Metadata builder.
     * 
     * @param aServiceName
     *            the name of the service containing this port.
     */
    public void setServiceName(final QName aServiceName)
    {
        this.serviceName = aServiceName;
    }


    public String getBindingType()
    {
        return this.bindingType;
    }

    /**
     * Note : this method should not be called by user code, it is provided for
     * the Metadata builder.
     *
     * @param anyTypeBinding the BindingInfo.
     */
    public void setBindingInfo(final BindingInfo anyTypeBinding)
    {
        this.bindingInfo = anyTypeBinding;
    }

    /**
     * Null until setBindingInfo is called. ServiceInfoImpl.getBindings skips ports whose binding
     * is still null.
     */
    public BindingInfo getBindingInfo()
    {
        return this.bindingInfo;
    }

    /**
     *
     * @param anOperationQName
     *            QName for this operation.
     *
     * @return the {@link OperationInfo} for this operation or null if one
     *         could not be found.
     */
    public abstract OperationInfo findOperation(final QName anOperationQName);

    /**
     *
     * @param aLocalName
     *            LocalName for this operation.
     *
     * @return the {@link QName} for this operation or null if one
     *         could not be found.
     */
    public abstract QName findOperationQName(String aLocalName);

    public String getEndpoint()
    {
        return this.endpoint;
    }

    public void setEndpoint(final String aEndpoint)
    {
        this.endpoint = aEndpoint;
    }

    public String getName()
    {
        return this.name;
    }


    /**
     * Note : this method should not be called by user code, it is provided for
     * the Metadata builder.
     * 
     * @param aName
     *            name of this port.
     */
    public void setName(final String aName)
    {
        this.name = aName;
    }

    /**
     * Kept separately from the service name. ServiceInfoImpl takes its own target namespace from
     * its service QName instead.
     */
    public String getTargetNamespace()
    {
      return this.targetNamespace;
    }

    /**
     * Note : this method should not be called by user code, it is provided for the Metadata builder.
     *
     * @param theTargetNamespace target namespace in which information about this PortInfo is declared.
     */
    public void setTargetNamespace(final String theTargetNamespace)
    {
      this.targetNamespace = theTargetNamespace;
    }
}
