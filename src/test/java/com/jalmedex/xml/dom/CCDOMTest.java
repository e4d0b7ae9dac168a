package com.jalmedex.xml.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.xml.writer.DOMWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The CC DOM through the org.w3c.dom interfaces: building, writing back, serializing and the tree
 * invariants.
 */
class CCDOMTest {

    private static Document newDocument(String uri, String qname) {
        return CCDOMImplementation.instance.createDocument(uri, qname, null);
    }

    private static String write(Node node) {
        StringWriter out = new StringWriter();
        new DOMWriter("UTF-8").print(node, new PrintWriter(out));
        return out.toString();
    }

    private static Document parseWithJdk(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    @Test
    void documentWithNamespacesWritesBackToTheSameTree() throws Exception {
        Document doc = newDocument("urn:a", "a:order");
        Element root = doc.getDocumentElement();
        Element item = doc.createElementNS("urn:b", "b:item");
        item.setAttributeNS("urn:c", "c:code", "x<&\"y\"\n");
        item.setAttribute("plain", "1");
        item.appendChild(doc.createTextNode("5 < 6 & 7 > 2"));
        root.appendChild(item);
        Element inDefault = doc.createElementNS("urn:d", "note");
        inDefault.appendChild(doc.createCDATASection("raw <b>]]> text"));
        root.appendChild(inDefault);
        root.appendChild(doc.createComment(" c "));

        String xml = write(doc);
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), xml);

        Document back = parseWithJdk(xml);
        Element backRoot = back.getDocumentElement();
        assertEquals("urn:a", backRoot.getNamespaceURI());
        assertEquals("order", backRoot.getLocalName());

        Element backItem = (Element) back.getElementsByTagNameNS("urn:b", "item").item(0);
        assertEquals("x<&\"y\"\n", backItem.getAttributeNS("urn:c", "code"));
        assertEquals("1", backItem.getAttribute("plain"));
        assertEquals("5 < 6 & 7 > 2", backItem.getTextContent());

        Element backNote = (Element) back.getElementsByTagNameNS("urn:d", "note").item(0);
        assertEquals("raw <b>]]> text", backNote.getTextContent());
        assertEquals(Node.COMMENT_NODE, backRoot.getLastChild().getNodeType());

        assertEquals(1, doc.getElementsByTagNameNS("*", "item").getLength());
        assertEquals(3, doc.getElementsByTagName("*").getLength());

        // the nodes' own writer declares the prefixes it uses
        StringWriter own = new StringWriter();
        ((CCNode) item).write(own);
        Element ownItem = parseWithJdk(own.toString()).getDocumentElement();
        assertEquals("urn:b", ownItem.getNamespaceURI(), own.toString());
        assertTrue(ownItem.hasAttributeNS("urn:c", "code"), own.toString());
    }

    @Test
    void documentWrittenToAStreamWriterDeclaresTheStandardCharsetName() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStreamWriter out = new OutputStreamWriter(bytes, "ISO-8859-1");
        ((CCNode) newDocument(null, "root")).write(out);
        out.flush();
        String xml = bytes.toString("ISO-8859-1");
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"), xml);
    }

    @Test
    void serializedDocumentComesBackAsItsOwnTree() throws Exception {
        Document doc = newDocument("urn:a", "a:root");
        doc.getDocumentElement().appendChild(doc.createElementNS("urn:a", "a:child")).appendChild(doc.createTextNode("v"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(doc);
        out.close();
        Document back = (Document) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        Element root = back.getDocumentElement();
        assertSame(back, root.getParentNode());
        assertSame(back, root.getOwnerDocument());
        assertSame(back, root.getFirstChild().getOwnerDocument());
        assertEquals("v", root.getTextContent());
        // nodes of the document that was read can be added to its tree
        root.appendChild(back.createElementNS("urn:a", "a:more"));
        assertEquals(2, root.getChildNodes().getLength());
    }

    @Test
    void treeEditsKeepTheLinksAndIllegalInsertionsAreRefused() {
        Document doc = newDocument(null, "root");
        Element root = doc.getDocumentElement();
        Element a = doc.createElement("a");
        Element b = doc.createElement("b");
        Element c = doc.createElement("c");
        root.appendChild(a);
        root.appendChild(c);
        root.insertBefore(b, c);

        assertChildren(root, a, b, c);
        assertSame(c, b.getNextSibling());

        // moving a node takes it out of its old place
        a.appendChild(c);
        assertChildren(root, a, b);
        assertChildren(a, c);

        assertSame(b, root.removeChild(b));
        assertNull(b.getParentNode());
        assertNull(b.getPreviousSibling());
        assertChildren(root, a);

        assertSame(a, root.replaceChild(b, a));
        assertChildren(root, b);
        assertNull(a.getParentNode());

        // a fragment's children move over; a listener hears of each new parent
        DocumentFragment fragment = doc.createDocumentFragment();
        fragment.appendChild(a);
        List heard = new ArrayList();
        ((CCChildNode) a).setParentChangeListener(node -> heard.add(node.getParentNode()));
        root.insertBefore(fragment, b);
        assertChildren(root, a, b);
        assertFalse(fragment.hasChildNodes());
        assertEquals(Arrays.asList(null, root), heard);

        assertDomError(DOMException.HIERARCHY_REQUEST_ERR, () -> a.appendChild(root));
        assertDomError(DOMException.HIERARCHY_REQUEST_ERR, () -> a.appendChild(a));
        assertDomError(DOMException.NOT_FOUND_ERR, () -> root.insertBefore(doc.createElement("x"), doc.createElement("y")));
        assertDomError(DOMException.NOT_FOUND_ERR, () -> a.removeChild(root));
        assertDomError(DOMException.HIERARCHY_REQUEST_ERR, () -> doc.appendChild(doc.createElement("second")));
        assertDomError(DOMException.WRONG_DOCUMENT_ERR, () -> root.appendChild(newDocument(null, "other").createElement("x")));
        // a refused insertion leaves the tree as it was
        assertChildren(root, a, b);
        assertSame(root, doc.getDocumentElement());

        // an attribute's value becomes one real text child
        Attr attr = doc.createAttribute("name");
        attr.setValue("value");
        assertChildren(attr, attr.getFirstChild());
        assertEquals("value", attr.getFirstChild().getNodeValue());
    }

    private static void assertChildren(Node parent, Node... expected) {
        NodeList list = parent.getChildNodes();
        assertEquals(expected.length, list.getLength());
        Node previous = null;
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], list.item(i));
            assertSame(parent, expected[i].getParentNode());
            assertSame(previous, expected[i].getPreviousSibling());
            previous = expected[i];
        }
        assertSame(expected.length == 0 ? null : expected[0], parent.getFirstChild());
        assertSame(previous, parent.getLastChild());
        if (previous != null) {
            assertNull(previous.getNextSibling());
        }
    }

    private static void assertDomError(short code, org.junit.jupiter.api.function.Executable call) {
        DOMException e = assertThrows(DOMException.class, call);
        assertEquals(code, e.code);
    }
}
