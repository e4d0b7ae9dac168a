/*
 * Stores a value object's extension attributes in a map from QName to String, created only on the
 * first setAttribute, so an object with no attributes holds no map. Reads on an object that was
 * never written return null, an empty iterator or zero. clone gives the copy its own map, and
 * equals and hashCode compare the map contents.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributeExtensible;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class AttributeExtensibleImpl
        extends AddressingTypeImpl implements AttributeExtensible
{

    // constructor

    public AttributeExtensibleImpl(AddressingProvider provider)
    {
        super(provider);
    }

    // implementation of attributes

    /**
     * @param key represents a QName
     * @param value represents the String value of the attribute
     */
    public String setAttribute(QName key, String value)
    {
        // Returns the value the name had before, or null if the name is new.
        ensureAttributes();
    return (String) attributes.put(key, value);
    }

    /**
     * @param attname specifies the QName of the desired attribute.
     * @return the String value of the attribute
     */
    public String getAttribute(QName attname)
    {
        if (attributes == null) return null;
        return (String) attributes.get(attname);
    }

    public String removeAttribute(QName attname)
    {
        if (attributes == null) return null;
        return (String) attributes.remove(attname);
    }

    public Iterator getAttributeNames()
    {
        // The iterator runs over the live key set, so removing through it removes the attribute
        // from this object.
        if (attributes == null) return TypeUtils.EMPTY_ITERATOR;
        return attributes.keySet().iterator();
    }


    public int getAttributeCount()
    {
        return attributes==null? 0 : attributes.size();
    }

    // implementation of Cloneable

    public Object clone()
    {
        AttributeExtensibleImpl clone = (AttributeExtensibleImpl) super.clone();
        if (attributes!=null)
        {
            // A new HashMap with the same keys and values, so later set or remove calls on either
            // object leave the other unchanged.
            clone.attributes = new HashMap(attributes);
        }
        return clone;
    }

    // implementation of Object

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttributeExtensibleImpl that = (AttributeExtensibleImpl) o;

        // Once created, a map stays even when it is emptied. Such an object is then unequal to one
        // whose map was never created, although both hash to zero.
        if (attributes != null ?
                !attributes.equals(that.attributes) : that.attributes != null)
            return false;

        return true;
    }

    public int hashCode()
    {
        return attributes != null ? attributes.hashCode() : 0;
    }

// utils

    private void ensureAttributes()
    {
        if (attributes == null) attributes = new HashMap();
    }

// instance data

    private Map attributes;

}
