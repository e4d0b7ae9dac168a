package com.jalmedex.capeconnect.application.metadata;

import java.net.URL;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * A WSDL service named by a QName and loaded from wsdlLocation, holding ports looked up by name.
 */
public interface ServiceInfo 
{   

    /**
     * @return Returns the wsdlLocation.
     */
    public URL getWsdlLocation();
    
    /**
     * Ports are later found by name through getPortInfo.
     */
    public abstract void addPortInfo(PortInfo portInfo);

    public abstract PortInfo getPortInfo(String portName);

    public abstract QName getName();

    public abstract int getPortCount();
  
    public int getBindingCount();
    
    public abstract Iterator getPorts();

    public abstract String getTargetNamespace();

    /**
     * Attempt to find an operation from a given WSDL operation QName.
     */
    public abstract OperationInfo findOperation(QName operation);

    /**
     * Attempt to find a WSDL operation QName from a given java operation name.
     */
    public abstract QName findOperationQName(String operation);

    /** 
     * Return the Iterator of all the bindings.
     */ 
    public Iterator getBindings();

}
