/*
 * Passes each XmlWriter call unchanged to one wrapped writer and returns its result, letting any
 * SerializationException go through. Any state the writer keeps lives in the delegate, including
 * open elements, queued removable elements, attribute text, namespace scopes and the xsi:type
 * flag. Calls made through the wrapper and directly on the delegate therefore mix into one output.
 * A subclass overrides only the methods it decorates, and every other call goes straight through.
 */
package com.jalmedex.serialization.xml.impl;

import com.jalmedex.serialization.CCSerializationContext;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlWriter;

import javax.xml.namespace.QName;

/**
 * Convenience XmlWriter that passes all method calls to its delegate XmlWriter.
 * <p>
 * Typically a subclass of this class wraps its delegate with some decorator object.  For example,
 * some operations on a XmlWriter require a reference to the XmlWriter that called them.  A decorator
 * XmlWriter which implements the same contract and passes actual writing to its delegate XmlWriter is an
 * ideal way to send this perspective.
 * </p>
 */
public class DelegatingXmlWriter
    implements XmlWriter
{

    /**
     * Set once in the constructor and never reassigned.
     */
    private final XmlWriter delegate;


    public DelegatingXmlWriter(XmlWriter xmlWriter)
    {
        // There is no null check here. A null writer shows up as a NullPointerException at the
        // first forwarded call.
        this.delegate = xmlWriter;
    }


    /**
     * Gives subclasses and callers the wrapped writer directly, for example to skip decorated
     * behaviour.
     */
    public XmlWriter getDelegate()
    {
        return this.delegate;
    }


// //////////////////////////////////////////////////////////////////////////////
    // XmlWriter Methods
// //////////////////////////////////////////////////////////////////////////////

    public void writeObject( Object obj )
        throws SerializationException
    {
        this.delegate.writeObject(obj);
    }

    public void writeBoolean( boolean b )
        throws SerializationException
    {
        this.delegate.writeBoolean(b);
    }

    public void writeByte( byte b )
        throws SerializationException
    {
        this.delegate.writeByte(b);
    }

    public void writeChar( char c )
        throws SerializationException
    {
        this.delegate.writeChar(c);
    }

    public void writeDouble( double d )
        throws SerializationException
    {
        this.delegate.writeDouble(d);
    }

    public void writeFloat( float f )
        throws SerializationException
    {
        this.delegate.writeFloat(f);
    }

    public void writeInt( int i )
        throws SerializationException
    {
        this.delegate.writeInt(i);
    }

    public void writeLong( long l )
        throws SerializationException
    {
        this.delegate.writeLong(l);
    }

    public void startElement( javax.xml.namespace.QName name )
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.startElement(name);
    }

    public void startElement( javax.xml.namespace.QName name , boolean removeIfNoContent )
        throws com.jalmedex.serialization.SerializationException
    {
        // The removeIfNoContent flag goes through, so the delegate decides whether an element that
        // gets no content is dropped.
        this.delegate.startElement(name, removeIfNoContent);
    }

    public void writeElement( javax.xml.namespace.QName name , Object value )
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.writeElement(name, value);
    }

    public void writeElement( javax.xml.namespace.QName name , Object value , com.jalmedex.serialization.CCSerializer serializer )
        throws com.jalmedex.serialization.SerializationException
    {
        // If the delegate is an AbstractXmlWriter, its writeObject calls serializer.serialize with
        // the delegate itself. The serializer's nested writes then do not come back through this
        // wrapper's overrides.
        this.delegate.writeElement(name, value, serializer);
    }

    public void endElement()
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.endElement();
    }

    public void startAttribute( javax.xml.namespace.QName name )
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.startAttribute(name);
    }

    public boolean writingAttribute()
    {
        // Reports whether the delegate currently has an attribute open.
        return this.delegate.writingAttribute();
    }

    public String endAttribute()
        throws com.jalmedex.serialization.SerializationException
    {
        return this.delegate.endAttribute();
    }

    public void addAttribute( javax.xml.namespace.QName name , String value )
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.addAttribute(name, value);
    }

    public void writeText( String text )
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.writeText(text);
    }

    public void writeEscapedText( String escapedText )
        throws com.jalmedex.serialization.SerializationException
    {
        // No escaping is done here. The caller must pass text that is already escaped.
        this.delegate.writeEscapedText(escapedText);
    }

    public void writeNil( javax.xml.namespace.QName name )
        throws com.jalmedex.serialization.SerializationException
    {
        // With a null name, the delegate marks the element that is already open as nil.
        this.delegate.writeNil(name);
    }

    public void writeXsiType( javax.xml.namespace.QName typeName )
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.writeXsiType(typeName);
    }

    public void writeString( String s )
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.writeString(s);
    }

    public void addNamespacePrefix( String prefix , String uri )
        throws com.jalmedex.serialization.SerializationException
    {
        this.delegate.addNamespacePrefix(prefix, uri);
    }

    public String getQNameAsString( javax.xml.namespace.QName name , boolean allowUseDefaultNS )
        throws com.jalmedex.serialization.SerializationException
    {
        return this.delegate.getQNameAsString(name, allowUseDefaultNS);
    }

    public CCSerializationContext getSerializationContext()
    {
        return this.delegate.getSerializationContext();
    }

    public CCSerializer getSerializer( Class cls , javax.xml.namespace.QName xmlType )
        throws com.jalmedex.serialization.SerializationException
    {
        return this.delegate.getSerializer(cls, xmlType);
    }

    public void setWriteXsiType( boolean doWrite )
    {
        // Changes the delegate's flag, so it affects every later write on the delegate, whether or
        // not the write goes through this wrapper.
        this.delegate.setWriteXsiType(doWrite);
    }

    public boolean getWriteXsiType()
    {
        return this.delegate.getWriteXsiType();
    }

    public void writeObject( Object obj , com.jalmedex.serialization.CCSerializer serializer )
        throws com.jalmedex.serialization.SerializationException
    {
        // The same serializer-receives-the-delegate rule applies here as in writeElement.
        this.delegate.writeObject(obj, serializer);
    }

    /**
     * Get the encoding that this writer is using.
     */
    public String getEncoding()
    {
        return this.delegate.getEncoding();
    }

}
