/*
 * Provides the shared logic of an XML serializer output. Public calls such as startElement,
 * writeElement, addAttribute and writeText are routed to abstract doXxx hooks, which a subclass
 * implements to emit the markup. Elements started with removeIfNoContent are held in a queue and
 * are emitted in order by endDelayed only once an attribute, text, child element or namespace is
 * written. Calling endElement on a still-queued element just drops it. Attribute text is collected
 * in a buffer between startAttribute and endAttribute, and objects are written by a CCSerializer
 * looked up from a context built from the TypeMapping, optionally preceded by an xsi:type
 * attribute.
 */
package com.jalmedex.serialization.xml.impl;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCSerializationContext;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.AbstractSerializerOutput;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

public abstract class AbstractXmlWriter
    extends AbstractSerializerOutput
    implements XmlWriter
{
    private CCSerializationContext serializationContext;
    /**
     * Defaults to true, so writeObject emits xsi:type unless setWriteXsiType(false) is called.
     */
    private boolean writingType = true;
    /**
     * Names queued by startElement(name, true), oldest first; the list is null until first used,
     * then reused and cleared rather than reallocated.
     */
    private List delayedElements;
    /**
     * Non-null only between startAttribute and endAttribute; while it is set, writeText and
     * writeEscapedText append to attributeString instead of writing content.
     */
    private QName attributeName;
    StringBuffer attributeString;
    /**
     * Counter for generated nsN prefixes that only advances while a candidate is already bound: if
     * ns0 and ns1 are taken, the next prefix is ns2 and nsIndex is left at 2.
     */
    int nsIndex = 0;


    public AbstractXmlWriter(TypeMapping typeMapping)
    {
        setupSerializationContext(typeMapping);
    }


    public void startElement(QName name) throws SerializationException
    {
        // Queued elements are flushed first so they open as ancestors of the new element, which
        // keeps the nesting order.
        endDelayed();
        doStartElement(name);
    }

    public void startElement(QName name, boolean removeIfNoContent) throws SerializationException
    {
        // The element is only queued here; if endElement comes before any content, it is removed
        // without ever reaching doStartElement.
        if (removeIfNoContent) {
            if (delayedElements == null) {
                delayedElements = new ArrayList();
            }
            delayedElements.add(name);
        } else {
            startElement(name);
        }
    }


    public void writeElement(QName name, Object value) throws SerializationException
    {
        writeElement(name, value, (CCSerializer)null);
    }

    public void writeElement(QName name, Object value, CCSerializer serializer) throws SerializationException
    {
        // A written value counts as content, so queued elements must be emitted before it.
        endDelayed();
        if (name != null) {
            // A null value with a name becomes an element carrying xsi:nil='true'; with no name
            // there is no element of its own to mark, hence the exception below.
            if (value == null) {
                writeNil(name);
                return;
            }
            startElement(name);
        } else if (value == null) {
            throw new SerializationException(new ResourceKey("serialization.xml.writer.nestednull"));
        }
        writeObject(value, serializer);
        if (name != null) {
            endElement();
        }
    }

    public void endElement()
        throws SerializationException
    {
        // Queued elements are always the innermost ones, because every path that emits something
        // flushes the queue first. Ending a still-queued element therefore only needs its name
        // removed, since it was never emitted.
        if (delayedElements != null && delayedElements.size() > 0) {
            delayedElements.remove(delayedElements.size() - 1);
        } else {
            doEndElement();
        }
    }


    public void startAttribute(QName name) throws SerializationException
    {
        endDelayed();
        // A fresh buffer is created each time, discarding the text of any attribute that was
        // started but never ended.
        attributeName = name;
        attributeString = new StringBuffer(64);
    }

    public boolean writingAttribute()
    {
        return attributeName != null;
    }

    /**
     * attributeName is reset in every case, so writingAttribute() is false afterwards. An attribute
     * with no text is added with an empty value. The buffer is dropped, so a call with no attribute
     * started returns "" and adds nothing.
     */
    public String endAttribute() throws SerializationException
    {
        String result;

        if (attributeString == null) {
            result = "";
        } else {
            result = attributeString.toString();
            attributeString = null;
            addAttribute(attributeName, result);
        }
        attributeName = null;

        return result;
    }


    /**
     * doXxx to capture delayed elements
     */
    public void addAttribute(QName name, String value) throws SerializationException
    {
        endDelayed();
        doAddAttribute(name, value);
    }


    public void writeText(String text) throws SerializationException
    {
        endDelayed();

        // Text rejected by StringUtils.isNullOrEmpty writes nothing, yet the queued elements
        // flushed just above stay emitted.
        if (StringUtils.isNullOrEmpty(text, false)) {
            return;
        }

        if (attributeName == null) {
            doWriteText(text);
        } else {
            if (attributeString == null) {
                attributeString = new StringBuffer(64);
            }
            attributeString.append(text);
        }
    }

    /**
     * Whoever calls this method guarantees that the text is already escaped.
     * This is for situations were it is known beforehand that escaping is not necessary.
     */
    public void writeEscapedText(String text) throws SerializationException
    {
        endDelayed();

        if (StringUtils.isNullOrEmpty(text, false)) {
            return;
        }

        if (attributeName == null) {
            doWriteEscapedText(text);
        } else {
            if (attributeString == null) {
                attributeString = new StringBuffer(64);
            }
            attributeString.append(text);
        }
    }


    public void writeNil(QName name) throws SerializationException
    {
        // if name is null it means that a start element has been issued
        // and an nil attribute will be added
        if (name != null) {
            startElement(name);
        }
        writeXsiNil();
        if (name != null) {
            endElement();
        }
    }

    public void writeXsiType(QName typeName) throws SerializationException
    {
        // Inside an attribute value there is no element open to receive xsi:type, so it is
        // skipped.
        if (writingAttribute()) {
            // do nothing
            return;
        }

        if (getWriteXsiType()) {
            if (typeName != null) {
                // Passing true lets the type name use the default namespace without a prefix; a
                // URI with no binding gets a generated prefix declared on the current element.
                String name = getQNameAsString(typeName, true);
                addAttribute(SchemaConstants.ATTRIB_QNAME_XSITYPE, name);
            }
        }
    }

    public void writeString(String s) throws SerializationException
    {
        writeText(s);
    }


    public void writeXsiNil() throws SerializationException
    {
        addAttribute(SchemaConstants.ATTRIB_QNAME_XSINIL, "true");
    }


    public String addNamespacePrefix(String uri) throws SerializationException
    {
        return addNamespacePrefix(uri, true);
    }

    public void addNamespacePrefix(String prefix, String uri) throws SerializationException
    {
        endDelayed();
        prefix = StringUtils.normalizeToEmpty(prefix, false);
        doAddNamespacePrefix(prefix, uri);
    }


    public String getQNameAsString(QName name, boolean allowUseDefaultNS) throws SerializationException
    {
        String tagName = name.getLocalPart();
        String uri = name.getNamespaceURI();

        // A QName with an empty namespace URI is written as its bare local part.
        if (uri.length() > 0) {
            // get the prefix
            String prefix = getPrefixForURI(uri, allowUseDefaultNS);
            if (prefix == null) {
                // The lookup just failed, so a new nsN prefix is declared without repeating the
                // existence check.
                prefix = addNamespacePrefix(uri, false);
            }

            // An empty prefix means the URI is the default namespace, so no colon is added; for
            // example, {urn:a}item with prefix ns0 gives ns0:item.
            tagName = ((prefix.length() == 0)
                    ? tagName
                    : new StringBuffer().append(prefix).append(':').append(tagName).toString());
        }

        return tagName;
    }


    protected abstract String getPrefixForURI(String uri, boolean allowUseDefaultNS);


    public CCSerializationContext getSerializationContext()
    {
        return serializationContext;
    }

    public CCSerializer getSerializer(Class cls, QName xmlType) throws SerializationException
    {
        return (CCSerializer)getSerializationContext().getSerializer(cls, xmlType);
    }


    // default implementation for tracking and defaulting the xsi:type

    public void setWriteXsiType(boolean doWrite)
    {
        writingType = doWrite;
    }

    public boolean getWriteXsiType()
    {
        return writingType;
    }

    protected String addNamespacePrefix(String uri, boolean checkExists) throws SerializationException
    {
        String prefix = null;

        // The public one-argument overload passes true and reuses any existing prefix, including
        // the default one; getQNameAsString passes false after its own lookup has failed.
        if (checkExists) {
            prefix = getPrefixForURI(uri);
            if (prefix != null) {
                return prefix;
            }
        }

        // the uri is not mapped to a prefix -> we need to create one
        // and to ensure that no declaration for it already exists in the scope, we need
        // to generate names.

        endDelayed();
        // Queued elements were flushed just above so that the declaration lands on an emitted
        // element. Candidates ns0, ns1 and so on are tried from the current nsIndex until
        // getURIForPrefix finds none in scope.
        prefix = new StringBuffer().append("ns").append(nsIndex).toString();
        while (getURIForPrefix(prefix) != null) {
            prefix = new StringBuffer().append("ns").append(++nsIndex).toString();
        }
        // This two-argument overload normalizes the prefix with StringUtils.normalizeToEmpty
        // before handing it to doAddNamespacePrefix.
        addNamespacePrefix(prefix, uri);

        return prefix;
    }

    public void writeObject(Object obj, CCSerializer serializer) throws SerializationException
    {
        endDelayed();

        // A null object marks the already open element as nil rather than failing.
        if (obj == null) {
            writeXsiNil();
            return;
        }

        // if this serializer is not set, or can't handle this object, get one
        if (serializer == null || !serializer.canHandleClass(obj.getClass())) {
            // A passed serializer is reused only if it accepts the object's runtime class;
            // otherwise the lookup is by class alone, with no XML type.
            serializer = getSerializer(obj.getClass(), null);
        }

        if (serializer == null) {
            throw new SerializationException(new ResourceKey("serialization.xml.writer.ser"),
                                             new Object[] { obj.getClass().getName() });
        }

        // xsi:type is added before serialize runs, so it precedes anything the serializer writes.
        writeXsiType(serializer.getXmlType());

        serializer.serialize(obj, this);
    }


    protected void setupSerializationContext(TypeMapping typeMapping)
    {
        // The context fixes the mechanism id "cc-dom-mech" for lookups; both getSerializer and
        // getEncoding read from this context.
        serializationContext =
            new CCSerializationContext(typeMapping, // typemapping
                                       "cc-dom-mech"); // builtin mechanism
    }


    protected void endDelayed() throws SerializationException
    {
        if (delayedElements == null) return;

        List delayed = delayedElements;
        // The field is nulled while emitting, so a doStartElement that calls back into endDelayed
        // sees nothing queued and does not emit the same names twice. The list is then restored
        // and emptied for reuse.
        delayedElements = null;

        int size = delayed.size();
        for (int i=0; i < size; i++) {
            // Names are emitted oldest first, so outer queued elements open before inner ones.
            doStartElement((QName)delayed.get(i));
        }
        delayedElements = delayed;
        delayedElements.clear();
    }


    /**
     * Starts a new element with the given QName.
     * @param name the <code>QName</code> of the element that will be started.
     * @throws SerializationException
     */
    protected abstract void doStartElement(QName name) throws SerializationException;

    protected abstract void doEndElement() throws SerializationException;

    protected abstract void doWriteText(String text) throws SerializationException;

    protected abstract void doWriteEscapedText(String text) throws SerializationException;

    protected abstract void doAddAttribute(QName name, String value) throws SerializationException;

    protected abstract void doAddNamespacePrefix(String prefix, String uri) throws SerializationException;


    public String getPrefixForURI(String uri)
    {
        return getPrefixForURI(uri, true);
    }


    public abstract String getURIForPrefix(String prefix);


    public String getEncoding()
    {
        String[] encodings = getSerializationContext().getTypeMapping().getSupportedEncodings();
        // Uses the first encoding the TypeMapping reports, or "" when it reports none.
        return (encodings == null || encodings.length == 0) ? "" : encodings[0];
    }


}
