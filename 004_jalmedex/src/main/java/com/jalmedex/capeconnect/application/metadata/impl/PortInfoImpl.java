/*
 * A named port that holds its bindings keyed by binding name, together with an endpoint and a
 * target namespace. Adding a binding also sets the binding's back-reference to this port.
 * Operation and operation-QName lookups ask each binding in the map's iteration order and return
 * the first non-null answer.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Implementation of PortInfo interface
 */
public class PortInfoImpl implements PortInfo {

    /**
     * Keyed by binding name, so adding a second binding with the same name replaces the first.
     */
    private final Map bindingMap = CollectionsFactory.createMap(11);

    private String endpoint;

    private String name;

    private String targetNamespace;

    public PortInfoImpl(String name) {
        this.name = name;
    }

    /**
     * A null binding is ignored without error. A binding with no name is rejected before its port
     * reference is set or the map is changed.
     */
    public void addBindingInfo(BindingInfo binding) {
        if (binding != null) {
            if (binding.getName() != null) {
                binding.setPortInfo(this);
                bindingMap.put(binding.getName(), binding);
            } else {
                throw new IllegalArgumentException("attempt to add binding information with no binding name");
            }
        }
    }

    public BindingInfo getBindingInfo(String bindingName) {
        return (BindingInfo) bindingMap.get(bindingName);
    }

    /**
     * The package prefix is stripped before comparing, so "a.b.Foo" is matched as "Foo" and a name
     * without a dot is used whole. The result is the first binding whose interface name equals it,
     * or null; intfName must be non-null.
     */
    public BindingInfo getBindingInfoFromInterfaceName(String intfName) {
        int index = intfName.lastIndexOf('.');
        String iName = (index == -1) ? intfName : intfName.substring(index + 1);
        for (Iterator iter = this.getBindings(); iter.hasNext(); ) {
            BindingInfo bindingInfo = (BindingInfo) iter.next();
            if (iName.equals(bindingInfo.getInterfaceName()))
            {
                return bindingInfo;

            }
        }

        return null;
    }

    /**
     * Iterates directly over the map's values view, so bindings added during iteration are not
     * guarded against.
     */
    public Iterator getBindings() {
        return bindingMap.values().iterator();
    }

    /**
     * Returns the map's live values view rather than a copy.
     */
    public Collection getBindingInfos() {
        return bindingMap.values();
    }

    /**
     * Stops at the first binding that knows the element name, so when several bindings define it,
     * the map's iteration order decides which one wins.
     */
    public OperationInfo findOperation(QName aMethodQName) {
        OperationInfo operation = null;
        Iterator iter = getBindings();
        while (iter.hasNext() && operation == null) {
            BindingInfo bindingInfo = (BindingInfo) iter.next();
            operation = bindingInfo.getOperationByElementName(aMethodQName);
        }
        return operation;
    }

    /**
     * Uses the same first-hit search as findOperation, keyed by local name.
     */
    public QName findOperationQName(String aLocalName) {
        QName _result = null;
        Iterator iter = getBindings();
        while (iter.hasNext() && _result == null) {
            BindingInfo bindingInfo = (BindingInfo) iter.next();
            _result = bindingInfo.getQNameByLocalName(aLocalName);
        }
        return _result;
    }

    public int getBindingCount() {
        return bindingMap.size();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

}
