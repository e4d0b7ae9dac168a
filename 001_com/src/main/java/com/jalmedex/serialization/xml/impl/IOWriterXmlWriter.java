package com.jalmedex.serialization.xml.impl;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * An XmlWriter which writes to a JDK Writer
 */
public class IOWriterXmlWriter
    extends AbstractXmlWriter
{

    /**
     * One Context per open element. elementName stays non-null until the start tag is written.
     * namespaces holds the declarations made on this element. openTagEnded becomes true once '>'
     * has been written.
     */
    private static class Context
    {
        Context parent;
        Namespaces namespaces;
        QName elementName;
        String elementNameString;
        boolean openTagEnded;


        Context(Context parent, QName name)
        {
            this.parent = parent;
            this.elementName = name;
        }
    }


    /**
     * The innermost open element. The root context comes from the constructor's elementName.
     */
    private Context context;

    private final Writer writer;

    /**
     * Attributes and xmlns declarations for the start tag not yet written. writeStartTag flushes
     * them.
     */
    private StringBuffer attributes;


    /**
     * Create an XmlWriter on the given writer
     * using the given name as the name of the root element.
     */
    public IOWriterXmlWriter(QName elementName, Writer writer, TypeMapping typeMapping)
    {
        this(elementName, writer, typeMapping, null);
    }

    /**
     * Create an XmlWriter on the given writer
     * using the given name as the name of the root element
     * and using the given Namespaces instance to provide the root namespace context.
     */
    public IOWriterXmlWriter(QName elementName, Writer writer, TypeMapping typeMapping, Namespaces namespaces)
    {
        super(typeMapping);

        // Without a writer, output goes to standard output.
        this.writer = (writer == null) ? new PrintWriter(System.out) : writer;
        this.attributes = new StringBuffer(128);
        this.context = new Context(null, elementName);
        // The given namespaces seed the root scope but are never written as xmlns attributes.
        this.context.namespaces = (namespaces == null) ? null : new NamespaceContext(namespaces);
    }


    /**
     * Called before content is written, to output the end of the start element
     */
    private void haveContent()
        throws SerializationException
    {
        // Runs once per element. Later content finds openTagEnded set.
        if (!context.openTagEnded) {
            writeStartTag();

            try {
                writer.write('>');
                context.openTagEnded = true;
            }
            catch (IOException e) {
                throw new SerializationException(new ResourceKey("serialization.xml.iowriter.writefail"),
                                                 new Object[] { writer.getClass().getName(), e.getMessage() });
            }
        }
    }


    private void writeStartTag()
        throws SerializationException
    {
        try {
            // The name is resolved before '<' is written. A prefix it generates adds its xmlns to
            // the buffer, which is flushed into this same tag. The string is kept for the end tag.
            context.elementNameString = getQNameAsString(context.elementName, true);

            // start the element using its qualified name

            writer.write('<');
            writer.write(context.elementNameString);

            // see it there is any pending attribute text to flush
            if (writingAttribute()) {
                endAttribute();
            }
            // process the namespace and attributes
            if (attributes.length() > 0) {
                writer.write(attributes.toString());
                attributes.delete(0, attributes.length());
            }

            // A null elementName marks the start tag as written.
            context.elementName = null;
        }
        catch (IOException e) {
            throw new SerializationException(new ResourceKey("serialization.xml.iowriter.writefail"),
                                             new Object[] { writer.getClass().getName(), e.getMessage() });
        }
    }


    protected void doStartElement(QName name) throws SerializationException
    {
        // A child is starting, so the parent's start tag must be closed with '>' first. Attributes
        // buffered so far belong to the parent.
        if (context.elementName != null) {
            haveContent();
        }

        // start a new element with the given Name
        context = new Context(context, name);
    }


    protected void doEndElement() throws SerializationException
    {
        try {
            // An element with no content is written as "<x .../>". Otherwise the end tag reuses
            // the name saved at the start.
            if (!context.openTagEnded) {
                writeStartTag();
                writer.write("/>");
            } else {
                writer.write("</");
                writer.write(context.elementNameString);
                writer.write('>');
            }

            // end of current scope -> it's gone out of scope
            context = context.parent;
            if (context == null) {
                writer.flush();
            }
        } catch (IOException e) {
            throw new SerializationException(new ResourceKey("serialization.xml.iowriter.writefail"),
                                             new Object[] { writer.getClass().getName(), e.getMessage() });
        }
    }


    protected void doWriteText(String text) throws SerializationException
    {
        // clean the text before writing it
        doWriteEscapedText(XmlUtils.cleanString(text));
    }

    protected void doWriteEscapedText(String text) throws SerializationException
    {
        // have content to output
        haveContent();

        // write the text as given
        try {
            writer.write(text);
        } catch (Exception e) {
            throw new SerializationException(new ResourceKey("serialization.xml.iowriter.writefail"),
                                             new Object[] { writer.getClass().getName(), e.getMessage() });
        }
    }


    /**
     * Attribute names are resolved without the default namespace, because an unprefixed attribute
     * name is in no namespace. Values are single-quoted.
     */
    protected void doAddAttribute(QName name, String value) throws SerializationException
    {
        try {
            // attributes are buffered until the start tag is written
            String nameString = getQNameAsString(name, false);

            attributes.append(' ')
                .append(nameString)
                .append("='")
                .append(XmlUtils.cleanString(value))
                .append('\'');
        } catch (IllegalArgumentException e) {
            // Reported with the attribute value, not the name.
            throw new SerializationException(new ResourceKey("serialization.xml.iowriter.invalidattrib"),
                                             new Object[] { value });
        }
    }


    protected void doAddNamespacePrefix(String prefix, String uri) throws SerializationException
    {
        // An empty prefix declares the default namespace as a plain xmlns attribute.
        prefix = StringUtils.normalizeToEmpty(prefix, false);

        if (context.namespaces == null) {
            context.namespaces = new NamespaceContext();
        }

        // update the namespaces scope for prefix->uri mapping
        context.namespaces.addNamespacePrefix(prefix, uri);

        // an attribute of xmlns declares the default prefix

        // write the namespace attribute name
        attributes.append(' ').append("xmlns");
        if (prefix.length() > 0) {
            attributes.append(':').append(prefix);
        }

        // write the namespace attribute value
        attributes.append("='").append(XmlUtils.cleanString(uri)).append('\'');
    }


    protected String getPrefixForURI(String uri, boolean allowUseDefaultNS)
    {
        // Walks from the innermost scope outward. The first scope with a match wins.
        Context current = context;
        String result = null;

        do {
            if (current.namespaces != null) {
                result = (allowUseDefaultNS) ? current.namespaces.getPrefixForURI(uri)
                        : current.namespaces.getNonDefaultPrefixForURI(uri);
            }
            current = current.parent;
        } while (result == null && current != null);

        return result;
    }

    public String getURIForPrefix(String prefix)
    {
        // Same outward walk as getPrefixForURI.
        Context current = context;
        String result = null;
        do {
            if (current.namespaces != null) {
                result = current.namespaces.getURIForPrefix(prefix);
            }
            current = current.parent;
        } while (result == null && current != null);
        return result;
    }
}
