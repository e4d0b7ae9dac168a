package com.jalmedex.capeconnect.soap.v11.encoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.serialization.CCTypeMappingRegistry;
import com.jalmedex.serialization.SerializationConstants;
import com.jalmedex.serialization.builtin.javautil.ListSerializationFactory;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.xml.dom.CCDOMImplementation;
import com.jalmedex.xml.dom.CCDOMParser;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SOAP-encoded multi-reference writing, read back by the code's own SOAP-encoded reader.
 */
class SoapEncXmlWriterImplTest {

    private static final String SOAPENC = "http://schemas.xmlsoap.org/soap/encoding/";

    @Test
    void sharedValueIsWrittenOnceAndReadBackAsOneObject() throws Exception {
        CCTypeMappingRegistry registry = new CCTypeMappingRegistry();
        TypeMapping mapping = registry.getTypeMapping(SOAPENC);
        ListSerializationFactory lists = new ListSerializationFactory();
        mapping.register(List.class, SerializationConstants.JALMEDEX_LIST_TYPE, lists, lists);

        CCDocument doc = (CCDocument) CCDOMImplementation.instance.createDocument("urn:env", "env:Body", null);
        CCElement body = (CCElement) doc.getDocumentElement();
        SoapEncXmlWriterImpl writer = new SoapEncXmlWriterImpl(body, mapping, body);

        List shared = new ArrayList(Arrays.asList("x", "y"));
        Object attachment = new String("attached");
        writer.startElement(new QName("urn:op", "op"));
        writer.writeElement(new QName("a"), "plain");
        writer.writeElement(new QName("b"), shared);
        writer.writeElement(new QName("c"), shared);
        writer.addMultiRef("cid:part1", attachment);
        writer.writeElement(new QName("d"), attachment);
        writer.endElement();

        CCElement op = body.getFirstChildElement();
        assertEquals("plain", child(op, "a").getTextContent());
        assertEquals("#id0", child(op, "b").getAttribute("href"));
        assertEquals("#id0", child(op, "c").getAttribute("href"));
        assertEquals("cid:part1", child(op, "d").getAttribute("href"));

        // one independent element for the shared list, none for the attachment
        NodeList multiRefs = body.getElementsByTagName("multiRef");
        assertEquals(1, multiRefs.getLength());
        Element multiRef = (Element) multiRefs.item(0);
        assertSame(body, multiRef.getParentNode());
        assertEquals("id0", multiRef.getAttribute("id"));
        assertEquals("0", multiRef.getAttributeNS(SOAPENC, "root"));
        assertSame(multiRef, doc.getElementById("id0"));

        SoapEncXmlReaderImpl reader = new SoapEncXmlReaderImpl(op, mapping, null);
        reader.enterElement(new QName("a"));
        assertEquals("plain", reader.readObject(null, String.class, null));
        reader.leaveElement();
        reader.enterElement(new QName("b"));
        Object b = reader.readObject(null, List.class, null);
        reader.leaveElement();
        reader.enterElement(new QName("c"));
        Object c = reader.readObject(null, List.class, null);
        reader.leaveElement();
        assertEquals(shared, b);
        assertSame(b, c);
    }

    @Test
    void arrayItemsAreReadAtTheirPositions() throws Exception {
        TypeMapping mapping = new CCTypeMappingRegistry().getTypeMapping(SOAPENC);
        CCDocument doc = (CCDocument) CCDOMImplementation.instance.createDocument("urn:env", "env:Body", null);
        CCElement body = (CCElement) doc.getDocumentElement();
        body.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        Element array = doc.createElementNS(null, "a");
        array.setAttributeNS(SOAPENC, "enc:arrayType", "xsd:string[3]");
        body.appendChild(array);
        for (String[] item : new String[][] {{"[2]", "c"}, {"[0]", "a"}}) {
            Element e = doc.createElementNS(null, "item");
            e.setAttributeNS(SOAPENC, "enc:position", item[0]);
            e.appendChild(doc.createTextNode(item[1]));
            array.appendChild(e);
        }
        SoapEncXmlReaderImpl reader = new SoapEncXmlReaderImpl(body, mapping, null);
        reader.enterElement(new QName("a"));
        Object read = reader.readObject(null, String[].class, new SoapEncArray(SchemaRegistry.getGlobalRegistry()));
        assertArrayEquals(new String[] {"a", null, "c"}, (Object[]) read);
    }

    @Test
    void twoDimensionalArrayWithNullItemIsWritten() throws Exception {
        TypeMapping mapping = new CCTypeMappingRegistry().getTypeMapping(SOAPENC);
        CCDocument doc = (CCDocument) CCDOMImplementation.instance.createDocument("urn:env", "env:Body", null);
        CCElement body = (CCElement) doc.getDocumentElement();
        body.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        SoapEncArray array = new SoapEncArray(SchemaRegistry.getGlobalRegistry(), SoapEncArray.QNAME_ARRAY, "xsd:string[,]", body);
        SoapEncXmlWriterImpl writer = new SoapEncXmlWriterImpl(body, mapping, body);
        writer.writeElement(new QName("a"), new String[][] {{null, "b"}}, array);
        assertEquals(2, body.getElementsByTagName("item").getLength());
    }

    @Test
    void referencedTextIsReadAfterTheValueBuiltFromItIsRegistered() throws Exception {
        CCDOMParser parser = new CCDOMParser();
        parser.parseText("<root><v href='#x'/><m id='x'>text</m></root>");
        SoapEncXmlReaderImpl reader = new SoapEncXmlReaderImpl(
            (CCElement) parser.getDocument().getDocumentElement(), new CCTypeMappingRegistry().getTypeMapping(SOAPENC), null);
        reader.enterElement(new QName("v"));
        // as the deserializer of a complex type with simple content does before it reads the text
        reader.registerValue(new Object());
        assertEquals("text", reader.readString());
    }

    @Test
    void anAttributeWithAnEmptyValueIsWritten() throws Exception {
        TypeMapping mapping = new CCTypeMappingRegistry().getTypeMapping(SOAPENC);
        CCDocument doc = (CCDocument) CCDOMImplementation.instance.createDocument("urn:env", "env:Body", null);
        CCElement body = (CCElement) doc.getDocumentElement();
        SoapEncXmlWriterImpl writer = new SoapEncXmlWriterImpl(body, mapping, body);
        writer.startElement(new QName("e"));
        writer.startAttribute(new QName("empty"));
        writer.writeText("");
        assertEquals("", writer.endAttribute());
        writer.endElement();
        assertTrue(child(body, "e").hasAttribute("empty"));
    }

    private static Element child(CCElement parent, String name) {
        CCElement child = parent.getElementByName(null, name);
        assertNotNull(child, name);
        return child;
    }
}
