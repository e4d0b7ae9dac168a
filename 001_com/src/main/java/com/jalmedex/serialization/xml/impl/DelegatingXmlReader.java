/*
 * Passes each XmlReader call unchanged to one wrapped reader and returns that reader's result,
 * letting any SerializationException go through as it is. The wrapper holds no reading state of
 * its own. Position, element nesting, attributes and registered values all stay in the delegate,
 * so reads made through the wrapper and reads made directly on the delegate move through the same
 * document. A subclass overrides only the methods it wants to change, and every other call goes
 * straight through.
 */
package com.jalmedex.serialization.xml.impl;

import com.jalmedex.serialization.CCDeserializationContext;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.assertion.Assert;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Convenience XmlReader that passes all method calls to its delegate XmlReader.
 * <p>
 * Typically a subclass of this class wraps its delegate with some decorator object.
 * </p>
 */
public class DelegatingXmlReader
    implements XmlReader
{

    /**
     * Set once in the constructor and never reassigned.
     */
    private final XmlReader delegate;


    public DelegatingXmlReader(XmlReader delegate)
    {
        // The null check happens when the wrapper is built, not at the first forwarded call.
        Assert.PreCondition(delegate != null, "delegate XmlReader cannot be null");
        this.delegate = delegate;
    }


    /**
     * Lets subclasses and callers reach the wrapped reader directly, for example to skip behaviour
     * that a subclass has overridden.
     */
    public XmlReader getDelegate()
    {
        return this.delegate;
    }


// //////////////////////////////////////////////////////////////////////////////
    // XmlReader Methods
// //////////////////////////////////////////////////////////////////////////////

    public CCDeserializationContext getDeserializationContext()
    {
        return this.delegate.getDeserializationContext();
    }

    /**
     * Declared final, so a subclass cannot change the no-argument form and it always reaches the
     * delegate. The named form below can still be overridden.
     */
    public final QName enterElement() throws SerializationException
    {
        return this.delegate.enterElement();
    }

    public QName enterElement(QName name) throws SerializationException
    {
        return this.delegate.enterElement(name);
    }

    /**
     * Moving to the next sibling advances the delegate's position, which the wrapper shares.
     */
    public QName nextSibling() throws SerializationException
    {
        return this.delegate.nextSibling();
    }

    public CCDeserializer getDeserializer(Class cls, QName xmlType)
        throws SerializationException
    {
        return this.delegate.getDeserializer(cls, xmlType);
    }

    public void registerValue(Object value)
    {
        this.delegate.registerValue(value);
    }

    /**
     * Both readObject forms pass the value, the class and either the deserializer or the XML type
     * through untouched. Choosing a deserializer is left to the delegate.
     */
    public Object readObject(Object value, Class cls, CCDeserializer deserializer)
        throws SerializationException
    {
        return this.delegate.readObject(value, cls, deserializer);
    }

    public Object readObject(Object value, QName xmlType, Class cls)
        throws SerializationException
    {
        return this.delegate.readObject(value, xmlType, cls);
    }

    public Map getAttributes() throws SerializationException
    {
        // Returns the delegate's map reference. This wrapper makes no copy of it.
        return this.delegate.getAttributes();
    }

    public String getAttributeValue(QName name) throws SerializationException
    {
        return this.delegate.getAttributeValue(name);
    }

    public void leaveElement() throws SerializationException
    {
        this.delegate.leaveElement();
    }

    /**
     * enterAttribute and leaveAttribute act on the delegate's state, so a pair can be split
     * between the wrapper and the delegate.
     */
    public QName enterAttribute(QName aName) throws SerializationException
    {
        return this.delegate.enterAttribute(aName);
    }

    public void leaveAttribute() throws SerializationException
    {
        this.delegate.leaveAttribute();
    }

    public QName getQNameFromString(String qName) throws SerializationException
    {
        return this.delegate.getQNameFromString(qName);
    }

    public String readString() throws SerializationException
    {
        return this.delegate.readString();
    }

    public QName getXsiType() throws SerializationException
    {
        return this.delegate.getXsiType();
    }

    /**
     * Reports nil for the delegate's current element.
     */
    public boolean isNil() throws SerializationException
    {
        return this.delegate.isNil();
    }

    public boolean readBoolean() throws SerializationException
    {
        return this.delegate.readBoolean();
    }

    public byte readByte() throws SerializationException
    {
        return this.delegate.readByte();
    }

    public char readChar() throws SerializationException
    {
        return this.delegate.readChar();
    }

    public double readDouble() throws SerializationException
    {
        return this.delegate.readDouble();
    }

    public float readFloat() throws SerializationException
    {
        return this.delegate.readFloat();
    }

    public int readInt() throws SerializationException
    {
        return this.delegate.readInt();
    }

    public long readLong() throws SerializationException
    {
        return this.delegate.readLong();
    }

    /**
     * Get the encoding of the text that this reader is reading.
     */
    public String getEncoding()
    {
        return this.delegate.getEncoding();
    }

    public QName getElementName()
        throws SerializationException
    {
        return this.delegate.getElementName();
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
        // The location comes from the delegate, so error messages describe the position in the
        // delegate's document.
        return this.delegate.getLocation();
    }

}
