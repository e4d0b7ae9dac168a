/*
 * Holds one binding's name, binding type string, port type, interface name and an ordered list of
 * operations, and links back to the port that owns it. Each operation added here gets this binding
 * set as its owner first. The service is reached only through the port, so getServiceInfo depends
 * on setPortInfo having been called.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.utils.DefaultPropertySupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

public class BindingInfoImpl extends DefaultPropertySupport implements
        BindingInfo {

    /**
     * Operations in the order they were added; duplicates are kept.
     */
    private final List operations = new ArrayList(8);

    private PortInfo portInfo;

    private QName name;

    private String interfaceName;

    private QName portType;

    private final String bindingType;

    /**
     * Protected, so instances are created from this package or a subclass; bindingType is fixed
     * for the object's lifetime.
     */
    protected BindingInfoImpl(QName name, String bindingType) {
        this.name = name;
        this.bindingType = bindingType;
    }

    public String getBindingType() {
        return bindingType;
    }

    public PortInfo getPortInfo() {
        return portInfo;
    }

    public void setPortInfo(PortInfo portInfo) {
        this.portInfo = portInfo;
    }

    public void addOperation(OperationInfo operation) throws MetaDataException {
        // A null operation is skipped without error; otherwise the back-reference is set before
        // the operation joins the list.
        if (operation != null) {
            operation.setBindingInfo(this);
            operations.add(operation);
        }
    }

    public Iterator getOperations() {
        return operations.iterator();
    }

    public QName getName() {
        return name;
    }

    public void setName(QName name) {
        this.name = name;
    }

    public QName getPortType() {
        return portType;
    }

    public void setPortType(QName name) {
        this.portType = name;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String intfName) {
        interfaceName = intfName;
    }

    public ServiceInfo getServiceInfo() {
        // Returns null while no port is set.
        return portInfo == null ? null : portInfo.getServiceInfo();
    }
}
