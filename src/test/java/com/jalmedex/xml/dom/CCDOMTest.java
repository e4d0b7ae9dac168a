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
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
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
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.InputSource;

/**
 * The CC DOM through the org.w3c.dom interfaces: building, writing back, tree invariants and the
 * Level 2/3 members the JDK interfaces require.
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
    }

    @Test
    void documentsOwnWriterDeclaresThePrefixesItUses() throws Exception {
        Document doc = newDocument("urn:a", "a:root");
        Element child = doc.createElementNS("urn:b", "b:child");
        child.setAttributeNS("urn:c", "c:flag", "on");
        doc.getDocumentElement().appendChild(child);

        StringWriter out = new StringWriter();
        ((CCNode) doc).write(out);
        Document back = parseWithJdk(out.toString());

        Element backChild = (Element) back.getDocumentElement().getFirstChild();
        assertEquals("urn:b", backChild.getNamespaceURI());
        assertEquals("on", backChild.getAttributeNS("urn:c", "flag"));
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
    void insertAndRemoveKeepParentAndSiblingLinks() {
        Document doc = newDocument(null, "root");
        Element root = doc.getDocumentElement();
        Element a = doc.createElement("a");
        Element b = doc.createElement("b");
        Element c = doc.createElement("c");
        root.appendChild(a);
        root.appendChild(c);
        root.insertBefore(b, c);

        assertChildren(root, a, b, c);
        assertSame(root, b.getParentNode());
        assertSame(a, b.getPreviousSibling());
        assertSame(c, b.getNextSibling());

        // moving a node takes it out of its old place
        a.appendChild(c);
        assertChildren(root, a, b);
        assertChildren(a, c);
        assertSame(a, c.getParentNode());

        assertSame(b, root.removeChild(b));
        assertNull(b.getParentNode());
        assertNull(b.getPreviousSibling());
        assertChildren(root, a);

        Node old = root.replaceChild(b, a);
        assertSame(a, old);
        assertChildren(root, b);
        assertNull(a.getParentNode());
    }

    @Test
    void illegalInsertionsAreRefused() {
        Document doc = newDocument(null, "root");
        Element root = doc.getDocumentElement();
        Element child = doc.createElement("child");
        root.appendChild(child);

        assertDomError(DOMException.HIERARCHY_REQUEST_ERR, () -> child.appendChild(root));
        assertDomError(DOMException.HIERARCHY_REQUEST_ERR, () -> child.appendChild(child));
        assertDomError(DOMException.NOT_FOUND_ERR, () -> root.insertBefore(doc.createElement("x"), doc.createElement("y")));
        assertDomError(DOMException.NOT_FOUND_ERR, () -> child.removeChild(root));
        assertDomError(DOMException.HIERARCHY_REQUEST_ERR, () -> doc.appendChild(doc.createElement("second")));

        Document other = newDocument(null, "other");
        assertDomError(DOMException.WRONG_DOCUMENT_ERR, () -> root.appendChild(other.createElement("foreign")));

        // a refused insertion leaves the tree as it was
        assertChildren(root, child);
        assertSame(root, doc.getDocumentElement());
    }

    @Test
    void fragmentChildrenMoveAndListenersHearOfParentChanges() {
        Document doc = newDocument(null, "root");
        Element root = doc.getDocumentElement();
        Element last = doc.createElement("last");
        root.appendChild(last);

        DocumentFragment fragment = doc.createDocumentFragment();
        Element one = doc.createElement("one");
        Element two = doc.createElement("two");
        fragment.appendChild(one);
        fragment.appendChild(two);

        List heard = new ArrayList();
        ((CCChildNode) one).setParentChangeListener(node -> heard.add(node.getParentNode()));

        root.insertBefore(fragment, last);
        assertChildren(root, one, two, last);
        assertFalse(fragment.hasChildNodes());
        assertEquals(0, fragment.getChildNodes().getLength());
        // one left the fragment and joined root; the listener sees the new parent each time
        assertEquals(2, heard.size());
        assertNull(heard.get(0));
        assertSame(root, heard.get(1));
    }

    @Test
    void attributeValueBecomesOneRealTextChild() {
        Document doc = newDocument(null, "root");
        Attr attr = doc.createAttribute("name");
        attr.setValue("value");
        Node text = attr.getFirstChild();
        assertEquals("value", text.getNodeValue());
        assertSame(text, attr.getLastChild());
        assertSame(attr, text.getParentNode());
        assertEquals(1, attr.getChildNodes().getLength());
    }

    @Test
    void textMembersOfLevelsTwoAndThree() {
        Document doc = newDocument("urn:a", "p:root");
        Element root = doc.getDocumentElement();
        root.appendChild(doc.createTextNode("ab"));
        Text middle = (Text) root.appendChild(doc.createTextNode(""));
        root.appendChild(doc.createTextNode("cd"));
        Element kid = (Element) root.appendChild(doc.createElement("kid"));
        kid.appendChild(doc.createTextNode("ef"));
        kid.appendChild(doc.createComment("not text"));

        assertEquals("abcdef", root.getTextContent());
        assertEquals("abcd", middle.getWholeText());

        Text whole = middle.replaceWholeText("xy");
        assertSame(middle, whole);
        assertEquals(2, root.getChildNodes().getLength());
        assertEquals("xyef", root.getTextContent());

        root.appendChild(doc.createTextNode("1"));
        root.appendChild(doc.createTextNode("2"));
        root.normalize();
        assertEquals(3, root.getChildNodes().getLength());
        assertEquals("12", root.getLastChild().getNodeValue());

        kid.setTextContent("new");
        assertEquals(1, kid.getChildNodes().getLength());
        assertEquals("new", kid.getFirstChild().getNodeValue());

        assertEquals("urn:a", kid.lookupNamespaceURI("p"));
        assertEquals("p", kid.lookupPrefix("urn:a"));
        assertNull(kid.lookupNamespaceURI("q"));
    }

    @Test
    void documentPositionCloningAndUserData() {
        Document doc = newDocument(null, "root");
        Element root = doc.getDocumentElement();
        Element a = (Element) root.appendChild(doc.createElement("a"));
        Element b = (Element) root.appendChild(doc.createElement("b"));
        a.setAttribute("k", "v");
        a.appendChild(doc.createTextNode("t"));

        assertEquals(Node.DOCUMENT_POSITION_FOLLOWING, a.compareDocumentPosition(b));
        assertEquals(Node.DOCUMENT_POSITION_PRECEDING, b.compareDocumentPosition(a));
        assertEquals(Node.DOCUMENT_POSITION_CONTAINS | Node.DOCUMENT_POSITION_PRECEDING,
            a.compareDocumentPosition(root));
        assertEquals(Node.DOCUMENT_POSITION_CONTAINED_BY | Node.DOCUMENT_POSITION_FOLLOWING,
            root.compareDocumentPosition(a.getFirstChild()));
        assertTrue((a.compareDocumentPosition(newDocument(null, "x").getDocumentElement())
            & Node.DOCUMENT_POSITION_DISCONNECTED) != 0);

        a.setUserData("key", "data", null);
        Element copy = (Element) a.cloneNode(true);
        assertNull(copy.getParentNode());
        assertTrue(copy.isEqualNode(a));
        assertFalse(copy.isSameNode(a));
        assertNull(copy.getUserData("key"));
        assertEquals("data", a.getUserData("key"));

        copy.setAttribute("k", "changed");
        copy.getFirstChild().setNodeValue("u");
        assertEquals("v", a.getAttribute("k"));
        assertEquals("t", a.getFirstChild().getNodeValue());
        assertFalse(copy.isEqualNode(a));
    }

    @Test
    void iteratorFollowsRemovalsAndWalkerSkipsOrRejects() {
        Document doc = newDocument(null, "root");
        Element root = doc.getDocumentElement();
        Element a = (Element) root.appendChild(doc.createElement("a"));
        Element a1 = (Element) a.appendChild(doc.createElement("a1"));
        Element b = (Element) root.appendChild(doc.createElement("b"));

        NodeIterator it = ((CCDocument) doc).createNodeIterator(root, NodeFilter.SHOW_ELEMENT, null, true);
        assertSame(root, it.nextNode());
        assertSame(a, it.nextNode());
        // removing the reference node moves the iterator back to the node before it
        root.removeChild(a);
        assertSame(b, it.nextNode());
        assertNull(it.nextNode());
        assertSame(b, it.previousNode());
        assertSame(root, it.previousNode());
        it.detach();
        assertDomError(DOMException.INVALID_STATE_ERR, () -> it.nextNode());

        root.insertBefore(a, b);
        NodeFilter skipA = n -> n == a ? NodeFilter.FILTER_SKIP : NodeFilter.FILTER_ACCEPT;
        TreeWalker skipping = ((CCDocument) doc).createTreeWalker(root, NodeFilter.SHOW_ELEMENT, skipA, true);
        assertSame(a1, skipping.firstChild());
        assertSame(b, skipping.nextSibling());

        NodeFilter rejectA = n -> n == a ? NodeFilter.FILTER_REJECT : NodeFilter.FILTER_ACCEPT;
        TreeWalker rejecting = ((CCDocument) doc).createTreeWalker(root, NodeFilter.SHOW_ELEMENT, rejectA, true);
        assertSame(b, rejecting.nextNode());
        assertSame(root, rejecting.previousNode());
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
