/*
 * Declares a port's metadata: its name, endpoint, target namespace, service name, owning
 * ServiceInfo and BindingInfo. It also offers lookups of an operation by QName, and of an
 * operation's QName by plain name.
 */
package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * a PortInfo objects provide information on
 * the address to call service on
 * 
 */
public interface PortInfo extends Bindable, PropertySupport, Serializable {
    
    void setServiceInfo(ServiceInfo aServiceInfo);
    ServiceInfo getServiceInfo();
    
    void setServiceName(QName aServiceName);
    QName getServiceName();
    
    void setBindingInfo(BindingInfo aBinding);
    BindingInfo getBindingInfo();
    
    OperationInfo findOperation( QName aQname );
    QName findOperationQName( String aName );
    
    /**
     * The endpoint address is held as a plain String.
     */
    String getEndpoint();
    void setEndpoint( String aURL );
    
    String getName();
    void setName( String aString );

    String getTargetNamespace();
    void setTargetNamespace(String aTargetNamespace);
}
