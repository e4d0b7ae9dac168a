/*
 * A reader whose operations throw a SerializationException with no message. The exceptions are
 * getDeserializationContext, which throws UnsupportedOperationException, registerValue, which
 * ignores its argument, getLocation, which returns null, and getEncoding, which returns "". The
 * public methods here throw directly instead of calling the doXxx hooks. A subclass must therefore
 * override each public method it supports, not only the matching hook.
 */
package com.jalmedex.serialization.xml.impl;

import com.jalmedex.serialization.CCDeserializationContext;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * This is pretty much just a stub which can be sub-classed and only requires the sub-class to implement
 * method required by the parent.  The function calls throw an exception.
 */

public class LimitedXmlReader
    extends AbstractXmlReader
{

    public LimitedXmlReader(TypeMapping typeMapping)
    {
        super(typeMapping);
    }


    public QName enterAttribute(QName aName)
        throws SerializationException
    {
        // The exceptions carry no message or cause, so an error report says nothing about which
        // call failed.
        throw new SerializationException();
    }

    protected QName doEnterElement(QName name)
        throws SerializationException
    {
        // Overriding this hook alone has no effect, because enterElement(QName) below throws
        // without calling it.
        throw new SerializationException();
    }

    protected void doGetAttributes(Map attributes)
        throws SerializationException
    {
        throw new SerializationException();
    }

    protected void doLeaveElement()
        throws SerializationException
    {
        throw new SerializationException();
    }

    protected QName doNextSibling()
        throws SerializationException
    {
        throw new SerializationException();
    }

    protected String doReadString()
        throws SerializationException
    {
        throw new SerializationException();
    }

    protected QName doResolveQName(String prefix,
                                   String localName)
        throws SerializationException
    {
        throw new SerializationException();
    }

    public QName enterElement(QName name)
        throws SerializationException
    {
        // Must be overridden together with doEnterElement for element navigation to work in a
        // subclass.
        throw new SerializationException();
    }

    public Map getAttributes()
        throws SerializationException
    {
        throw new SerializationException();
    }

    public String getAttributeValue(QName name)
        throws SerializationException
    {
        throw new SerializationException();
    }

    public QName getElementName()
        throws SerializationException
    {
        throw new SerializationException();
    }

    /**
     * Returns a String that describes where the reader is in the document being read.
     * <p>
     * This is useful for reporting an exception when reading fails.
     * </p>
     * @return the current location as a String.
     */
    public String getLocation()
    {
        // A null location gives error messages no position to report.
        return null;
    }

    public QName getQNameFromString(String qName)
        throws SerializationException
    {
        throw new SerializationException();
    }

    public QName getXsiType()
        throws SerializationException
    {
        throw new SerializationException();
    }

    public boolean isNil()
        throws SerializationException
    {
        throw new SerializationException();
    }

    public void leaveAttribute()
        throws SerializationException
    {
        throw new SerializationException();
    }

    public void leaveElement()
        throws SerializationException
    {
        throw new SerializationException();
    }

    public QName nextSibling()
        throws SerializationException
    {
        throw new SerializationException();
    }


    /**
     * Registered values are dropped, so nothing registered here can be found later.
     */
    public void registerValue(Object value)
    {
        // do nothing
    }


    public CCDeserializationContext getDeserializationContext()
    {
        // The signature has no throws clause, so an unchecked exception is used instead of
        // SerializationException.
        throw new UnsupportedOperationException("unsupported");
    }


    public CCDeserializer getDeserializer(Class cls, QName xmlType)
        throws SerializationException
    {
        throw new SerializationException();
    }


    public Object readObject(Object value, Class cls, CCDeserializer deserializer)
        throws SerializationException
    {
        // Both readObject forms throw before looking at their arguments, so null input fails the
        // same way.
        throw new SerializationException();
    }


    public Object readObject(Object value, QName xmlType, Class cls)
        throws SerializationException
    {
        throw new SerializationException();
    }


    public String readString() throws SerializationException
    {
        throw new SerializationException();
    }


    /**
     * Get the encoding of the text that this reader is reading.
     */
    public String getEncoding()
    {
        // Returns the same "" that AbstractXmlWriter.getEncoding gives when a type mapping lists
        // no encodings.
        return "";
    }

}
