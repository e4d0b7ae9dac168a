/*
 * Holds a service QName and an optional endpoint name, both fixed at construction, plus a map of
 * extension attributes keyed by QName. The map is created on the first setAttribute; until then
 * reads return null, an empty iterator or 0 without creating it. validate requires only the
 * service name.
 */
package com.jalmedex.ws.addressing.wsdl.impl;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.ws.addressing.wsdl.ServiceName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The wsa:ServiceName extension: the service QName and the optional endpoint (port) name, with
 * extension attributes.
 */
public class ServiceNameImpl implements ServiceName
{
    private final QName name;
    private final String endpointName;
    private Map attributes;

    public ServiceNameImpl(QName name, String endpointName)
    {
        this.name = name;
        this.endpointName = endpointName;
    }

    public QName getName()
    {
        return name;
    }

    public String getEndpointName()
    {
        return endpointName;
    }

    public void validate() throws IllegalStateException
    {
        if (name == null) throw new IllegalStateException("missing service name");
    }

    // implementation of AttributeExtensible

    public String setAttribute(QName key, String value)
    {
        if (attributes == null) attributes = new HashMap();
        // put returns the value the key held before, or null when the key was new.
        return (String) attributes.put(key, value);
    }

    public String getAttribute(QName key)
    {
        return attributes == null ? null : (String) attributes.get(key);
    }

    public String removeAttribute(QName key)
    {
        // Removing the last attribute leaves an empty map in place, so later counts read 0 from
        // that map rather than from the null check.
        return attributes == null ? null : (String) attributes.remove(key);
    }

    public Iterator getAttributeNames()
    {
        return attributes == null ? TypeUtils.EMPTY_ITERATOR : attributes.keySet().iterator();
    }

    public int getAttributeCount()
    {
        return attributes == null ? 0 : attributes.size();
    }
}
