/*
 * Declares a binding's metadata: its QName name, port type, interface name, owning port and the
 * operations added to it. It also defines QNAME_NO_ARGS to mark an operation that takes no
 * arguments.
 */
package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * a BindingInfo objects provide information
 * on the metadata
 * 
 */
public interface BindingInfo extends Bindable, PropertySupport, Serializable 
{
    
    // constant denoting an operation that takes no args
    QName QNAME_NO_ARGS = new QName( null, "_zero_args_" );
    
    PortInfo getPortInfo();
    void setPortInfo(PortInfo portInfo);
    
    /**
     * Declared to throw MetaDataException, so a caller adding an operation must handle its
     * rejection.
     */
    void addOperation( OperationInfo operation ) throws MetaDataException;
    Iterator getOperations();

    QName getName();
    void setName( QName aQName );
    
    QName getPortType();
    void setPortType(QName aPortType);
    
    String getInterfaceName();
    void setInterfaceName(String anInterfaceName);

    ServiceInfo getServiceInfo();

}
