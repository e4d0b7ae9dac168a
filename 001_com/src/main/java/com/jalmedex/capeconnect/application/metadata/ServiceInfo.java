package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * a ServiceInfo object hold all the information 
 * for a service as defined in the wsdl,
 * ie its bindings and ports
 * 
 */
public interface ServiceInfo extends PropertySupport, Serializable {
    
    URL getWsdlLocation();
    void addPortInfo(PortInfo aPort);
    /**
     * Ports are fetched by a String id, while addPortInfo takes only the PortInfo.
     */
    PortInfo getPortInfo(String anId);
    
    QName getName();
    int getPortCount();
    /**
     * Bindings are counted separately from ports; getBindings iterates them.
     */
    int getBindingCount();
    Iterator getPorts();
    
    String getTargetNamespace();

    /**
     * Same two-step lookup as PortInfo: resolve a name with findOperationQName, then find by
     * QName.
     */
    OperationInfo findOperation( QName aQname );
    QName findOperationQName( String aName );

    Iterator getBindings();

    
}
