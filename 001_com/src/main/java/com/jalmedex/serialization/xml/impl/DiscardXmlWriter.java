/*
 * Runs all of AbstractXmlWriter's logic (serializer lookup, queued removable elements, attribute
 * collection, prefix generation) with output hooks that do nothing. Serializing through it runs
 * the serializers and raises their errors, but produces no text.
 */
package com.jalmedex.serialization.xml.impl;

import com.jalmedex.serialization.SerializationException;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

public class DiscardXmlWriter
    extends AbstractXmlWriter
{

    public DiscardXmlWriter(TypeMapping typeMapping)
    {
        super(typeMapping);
    }


    protected void doStartElement(QName name) throws SerializationException
    {
        // do nothing
    }

    protected void doEndElement() throws SerializationException
    {
        // do nothing
    }

    protected void doWriteText(String text) throws SerializationException
    {
        // do nothing
    }

    protected void doWriteEscapedText(String text) throws SerializationException
    {
        // do nothing
    }

    protected void doAddAttribute(QName name, String value) throws SerializationException
    {
        // do nothing
    }

    protected void doAddNamespacePrefix(String prefix, String uri) throws SerializationException
    {
        // do nothing
    }

    /**
     * Both lookups return null, so getURIForPrefix never reports a candidate as bound and nsIndex
     * stays at 0. Every namespaced QName therefore gets a new "ns0" declaration, which is passed
     * to the empty hook.
     */
    protected String getPrefixForURI(String uri, boolean allowUseDefaultNS)
    {
        return null;
    }

    public String getURIForPrefix(String prefix)
    {
        return null;
    }
}
