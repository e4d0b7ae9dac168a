/*
 * Wraps a QName together with the extension attributes of its base class. Equality and hash code
 * combine the base class's result with the QName, and validate rejects only a missing QName.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributedQName;

import javax.xml.namespace.QName;

/**
 * A QName value with extension attributes; validate requires the QName.
 */
public class AttributedQNameImpl
        extends AttributeExtensibleImpl implements AttributedQName
{

    // constructor

    public AttributedQNameImpl(AddressingProvider provider, QName qName)
    {
        super(provider);
        this.qName = qName;
    }

// implementation of AttributedQName

    public QName getQName()
    {
        return qName;
    }

    public void setQName(QName name)
    {
        this.qName = name;
    }

    public void validate() throws IllegalStateException
    {
        if (qName == null) throw new IllegalStateException("missing QName value");
    }

// implementations of Object

    public boolean equals(Object o)
    {
        if (!super.equals(o)) return false;
        // The cast needs super.equals to have returned false for objects of any other class.
        AttributedQNameImpl that = (AttributedQNameImpl) o;
        return qName != null ? qName.equals(that.qName) : that.qName == null;
    }

    public int hashCode()
    {
        // A null QName adds 0, so the hash is then 29 times the base hash.
        return 29 * super.hashCode() + (qName != null ? qName.hashCode() : 0);
    }

    // instance data

    private QName qName;
}
