/*
 * Writes a DOM node and its subtree as XML text to a PrintWriter. The public print seeds a
 * prefix-to-URI scope and dispatches on node type. Each element copies its parent's scope, adds
 * its own xmlns attributes, declares any binding its name or namespaced attributes still lack, and
 * passes the wider scope to its children. Text and attribute values go through printText, which
 * escapes markup and uses the encoder built in the constructor to turn characters the encoding
 * cannot hold into character references.
 */
package com.jalmedex.xml.writer;

import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Prints a DOM node and its subtree as XML text. A document is preceded by an XML declaration
 * naming the writer's encoding. Namespaces used by elements and attributes but not declared in
 * scope are declared where they are first used, so the text reads back with the same names.
 * Characters the encoding cannot represent are written as character references.
 */
public class DOMWriter
{
    /**
     * An attribute in this namespace is written under its own name, and no prefix is looked up or
     * declared for it.
     */
    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";
    /**
     * Bound to "xml" in the starting scope, so an attribute such as xml:lang finds its prefix
     * already bound and no xmlns:xml declaration is written.
     */
    private static final String XML_URI = "http://www.w3.org/XML/1998/namespace";

    private final String encoding;
    /**
     * Null when the encoding name is unknown; printText then writes every character as it is.
     */
    private final CharsetEncoder encoder;

    /** A writer for UTF-8 output. */
    public DOMWriter()
    {
        this("UTF-8");
    }

    /**
     * A writer for output in the given encoding. An encoding Java does not know is still named in
     * the declaration, and no character is replaced then.
     */
    public DOMWriter(String encoding)
    {
        // A null encoding falls back to UTF-8.
        this.encoding = encoding == null ? "UTF-8" : encoding;
        CharsetEncoder enc = null;
        try {
            // Both an unknown or illegal name and a charset that cannot encode are reported as
            // runtime exceptions, so one catch covers all of them.
            enc = Charset.forName(this.encoding).newEncoder();
        } catch (RuntimeException e) {
            // unknown or illegal name: characters are written as they are
        }
        this.encoder = enc;
    }

    /** Prints node and its subtree to out. */
    public void print(Node node, PrintWriter out)
    {
        // Each call starts a fresh scope, so separate print calls share no declarations; the key
        // "" holds the default namespace.
        Map scope = new HashMap();
        scope.put("xml", XML_URI);
        print(node, out, scope);
        out.flush();
    }

    private void print(Node node, PrintWriter out, Map scope)
    {
        if (node == null) {
            return;
        }
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
            // The declaration names the encoding even when no encoder was found; the PrintWriter
            // must itself write bytes in that encoding.
            out.print("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
            printChildren(node, out, scope);
            break;
        case Node.DOCUMENT_FRAGMENT_NODE:
            printChildren(node, out, scope);
            break;
        case Node.DOCUMENT_TYPE_NODE:
            printDocumentType((DocumentType) node, out);
            break;
        case Node.ELEMENT_NODE:
            printElement(node, out, scope);
            break;
        case Node.ATTRIBUTE_NODE:
            // An attribute node on its own prints only its value, escaped as element text rather
            // than as an attribute value.
            printText(node.getNodeValue(), out, false);
            break;
        case Node.TEXT_NODE:
            printText(node.getNodeValue(), out, false);
            break;
        case Node.CDATA_SECTION_NODE:
            // "]]>" inside the data ends one section and starts the next.
            out.print("<![CDATA[");
            // For data "a]]>b" the output is "<![CDATA[a]]]]><![CDATA[>b]]>", which reads back as
            // "a]]>b"; null data gives an empty section.
            out.print(replaceAll(node.getNodeValue(), "]]>", "]]]]><![CDATA[>"));
            out.print("]]>");
            break;
        case Node.COMMENT_NODE:
            out.print("<!--");
            out.print(node.getNodeValue());
            out.print("-->");
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            out.print("<?");
            out.print(node.getNodeName());
            String data = node.getNodeValue();
            if (data != null && data.length() > 0) {
                out.print(' ');
                out.print(data);
            }
            out.print("?>");
            break;
        case Node.ENTITY_REFERENCE_NODE:
            out.print('&');
            out.print(node.getNodeName());
            out.print(';');
            break;
        default:
            // entities and notations have no text form outside a DTD
            break;
        }
    }

    private void printChildren(Node node, PrintWriter out, Map scope)
    {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            print(child, out, scope);
            // Only a document's top-level children are followed by a newline, so the doctype, root
            // element and top-level comments each get a line; fragments get no added whitespace.
            if (node.getNodeType() == Node.DOCUMENT_NODE) {
                out.print('\n');
            }
        }
    }

    private void printDocumentType(DocumentType docType, PrintWriter out)
    {
        out.print("<!DOCTYPE ");
        out.print(docType.getName());
        if (docType.getPublicId() != null) {
            out.print(" PUBLIC \"" + docType.getPublicId() + "\"");
            if (docType.getSystemId() != null) {
                out.print(" \"" + docType.getSystemId() + "\"");
            }
        } else if (docType.getSystemId() != null) {
            out.print(" SYSTEM \"" + docType.getSystemId() + "\"");
        }
        if (docType.getInternalSubset() != null) {
            out.print(" [" + docType.getInternalSubset() + "]");
        }
        out.print('>');
    }

    private void printElement(Node element, PrintWriter out, Map parentScope)
    {
        // A copy, so bindings declared on this element reach its descendants but not its siblings.
        Map scope = new HashMap(parentScope);
        // name, value pairs of the namespace declarations and of the other attributes
        List declarations = new ArrayList();
        List attributes = new ArrayList();

        NamedNodeMap attrs = element.getAttributes();
        int count = attrs == null ? 0 : attrs.getLength();
        for (int i = 0; i < count; i++) {
            Attr attr = (Attr) attrs.item(i);
            String name = attr.getName();
            if (name.equals("xmlns") || name.startsWith("xmlns:")) {
                // "xmlns" (length 5) maps to the key "", and "xmlns:a" maps to "a"; recording
                // existing declarations first keeps the checks below from repeating them.
                scope.put(name.length() == 5 ? "" : name.substring(6), attr.getValue());
                declarations.add(name);
                declarations.add(attr.getValue());
            }
        }

        String name;
        String localName = element.getLocalName();
        // The local name is null for nodes created without namespace support.
        if (localName == null) {
            // a node made without namespace support keeps its plain name
            name = element.getNodeName();
        } else {
            String uri = emptyToNull(element.getNamespaceURI());
            String prefix = emptyToNull(element.getPrefix());
            // An element in no namespace loses any prefix, and if a non-empty default namespace is
            // in scope it is undone with xmlns="" so the element does not read back into it.
            if (uri == null) {
                prefix = null;
                if (emptyToNull((String) scope.get("")) != null) {
                    declare(scope, declarations, "", "");
                }
            } else if (!uri.equals(scope.get(prefix == null ? "" : prefix))) {
                declare(scope, declarations, prefix == null ? "" : prefix, uri);
            }
            name = prefix == null ? localName : prefix + ':' + localName;
        }

        // This runs after the element name is settled, so the element's own binding is in scope
        // when attribute prefixes are chosen.
        for (int i = 0; i < count; i++) {
            Attr attr = (Attr) attrs.item(i);
            String attrName = attr.getName();
            if (attrName.equals("xmlns") || attrName.startsWith("xmlns:")) {
                continue;
            }
            String uri = emptyToNull(attr.getNamespaceURI());
            // The default namespace never applies to attributes, so a namespaced attribute always
            // needs a non-empty prefix; attributes in no namespace keep their name.
            if (attr.getLocalName() != null && uri != null && !XMLNS_URI.equals(uri)) {
                String prefix = emptyToNull(attr.getPrefix());
                if (prefix == null || !uri.equals(scope.get(prefix))) {
                    // an attribute in a namespace needs a prefix bound to it
                    prefix = findPrefix(scope, uri);
                    if (prefix == null) {
                        prefix = emptyToNull(attr.getPrefix());
                        // The attribute's own prefix is kept unless it is absent or already bound
                        // to another URI. Example: with ns1 in scope, an unprefixed attribute in
                        // urn:x gets ns2.
                        if (prefix == null || scope.containsKey(prefix)) {
                            prefix = newPrefix(scope);
                        }
                        declare(scope, declarations, prefix, uri);
                    }
                }
                attrName = prefix + ':' + attr.getLocalName();
            }
            attributes.add(attrName);
            attributes.add(attr.getValue());
        }

        out.print('<');
        out.print(name);
        printAttributes(declarations, out);
        printAttributes(attributes, out);

        // An element with no children is written self-closed.
        if (element.getFirstChild() == null) {
            out.print("/>");
        } else {
            out.print('>');
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                print(child, out, scope);
            }
            out.print("</");
            out.print(name);
            out.print('>');
        }
    }

    private void printAttributes(List pairs, PrintWriter out)
    {
        for (int i = 0; i < pairs.size(); i += 2) {
            out.print(' ');
            out.print((String) pairs.get(i));
            out.print("=\"");
            printText((String) pairs.get(i + 1), out, true);
            out.print('"');
        }
    }

    private static void declare(Map scope, List declarations, String prefix, String uri)
    {
        // The scope is updated as well, so later checks on this element and its children see the
        // binding.
        scope.put(prefix, uri);
        declarations.add(prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix);
        declarations.add(uri);
    }

    /** A non-empty prefix bound to uri in scope, or null. */
    private static String findPrefix(Map scope, String uri)
    {
        for (java.util.Iterator iter = scope.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String prefix = (String) entry.getKey();
            // The default-namespace key is skipped because attributes need a prefix; with several
            // matches, which one is returned follows HashMap order.
            if (prefix.length() > 0 && uri.equals(entry.getValue())) {
                return prefix;
            }
        }
        return null;
    }

    /** The first of ns1, ns2, ... not bound in scope. */
    private static String newPrefix(Map scope)
    {
        int i = 1;
        // With ns1 and ns2 bound, this returns "ns3".
        while (scope.containsKey("ns" + i)) {
            i++;
        }
        return "ns" + i;
    }

    /**
     * Prints text with the markup characters escaped; in attribute values quotes and whitespace
     * other than spaces are escaped too, so they survive reading back.
     */
    private void printText(String text, PrintWriter out, boolean inAttribute)
    {
        if (text == null) {
            return;
        }
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                out.print("&amp;");
                break;
            case '<':
                out.print("&lt;");
                break;
            case '>':
                out.print("&gt;");
                break;
            case '"':
                // Single quotes need no escape because attribute values are always quoted with
                // double quotes.
                out.print(inAttribute ? "&quot;" : "\"");
                break;
            case '\r':
                // A carriage return is always written as a reference, because reading back
                // normalises line ends.
                out.print("&#xD;");
                break;
            case '\n':
            case '\t':
                // In attribute values, a literal line feed or tab would become a space when read
                // back, so a reference is written; in text they stay literal.
                if (inAttribute) {
                    out.print("&#x" + Integer.toHexString(c).toUpperCase() + ";");
                } else {
                    out.print(c);
                }
                break;
            default:
                // ASCII characters, and every character when no encoder exists, are written
                // directly.
                if (c < 0x80 || encoder == null) {
                    out.print(c);
                } else if (Character.isHighSurrogate(c) && i + 1 < length
                    && Character.isLowSurrogate(text.charAt(i + 1))) {
                    // A surrogate pair is tested as one code point; for example U+1F600 under
                    // ISO-8859-1 becomes "&#x1F600;".
                    String pair = text.substring(i, i + 2);
                    if (encoder.canEncode(pair)) {
                        out.print(pair);
                    } else {
                        out.print("&#x" + Integer.toHexString(pair.codePointAt(0)).toUpperCase() + ";");
                    }
                    // Skips the low surrogate already written.
                    i++;
                } else if (encoder.canEncode(c)) {
                    out.print(c);
                } else {
                    // An unpaired surrogate or a BMP character the encoding lacks is written as a
                    // reference to its char value.
                    out.print("&#x" + Integer.toHexString(c).toUpperCase() + ";");
                }
            }
        }
    }

    private static String emptyToNull(String s)
    {
        // Null and empty URIs and prefixes are treated alike.
        return (s == null || s.length() == 0) ? null : s;
    }

    private static String replaceAll(String s, String target, String replacement)
    {
        // Null text gives "", so a CDATA node with no data prints an empty section.
        return s == null ? "" : s.replace(target, replacement);
    }
}
