package com.jalmedex.capeconnect.soap.saaj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.soap.v11.saaj.CCSoap11Factory;
import com.jalmedex.xml.dom.CCDocument;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/**
 * SAAJ messages of the code's own implementation: built through the SAAJ API, written out,
 * parsed back with the code's SAAJ parser.
 */
class SaajMessageTest {

    private static CCSoapPart parse(String xml) throws Exception {
        SAAJXmlParser parser = new SAAJXmlParser();
        parser.parseText(xml);
        return new CCSoapPart((CCDocument) parser.getDocument());
    }

    private static String write(CCSoapMessage message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toString("UTF-8");
    }

    @Test
    void builtMessageWritesAndParsesBack() throws Exception {
        CCSoapMessage message = new CCSoapMessage();
        SOAPEnvelope env = message.getSOAPPart().getEnvelope();
        SOAPHeaderElement header = env.getHeader().addHeaderElement(env.createName("token", "h", "urn:h"));
        header.setMustUnderstand(true);
        header.addTextNode("t1");
        SOAPBodyElement op = env.getBody().addBodyElement(env.createName("add", "m", "urn:calc"));
        op.addChildElement("a").addTextNode("1 < 2 & 3");
        // an element made by the factory belongs to no message until it is added
        op.addChildElement(new CCSoap11Factory().createElement("b", "x", "urn:x"));

        CCSoapPart back = parse(write(message));
        SOAPEnvelope backEnv = back.getEnvelope();
        SOAPHeaderElement backHeader = (SOAPHeaderElement) backEnv.getHeader().examineAllHeaderElements().next();
        assertEquals("urn:h", backHeader.getElementName().getURI());
        assertTrue(backHeader.getMustUnderstand());
        assertEquals("t1", backHeader.getValue());

        SOAPElement backOp = (SOAPElement) backEnv.getBody().getChildElements().next();
        Name name = backOp.getElementName();
        assertEquals("urn:calc", name.getURI());
        assertEquals("add", name.getLocalName());
        Iterator args = backOp.getChildElements();
        assertEquals("1 < 2 & 3", ((SOAPElement) args.next()).getValue());
        assertEquals("urn:x", ((SOAPElement) args.next()).getElementName().getURI());
        assertFalse(args.hasNext());
    }

    @Test
    void faultReplacesDetachedContent() throws Exception {
        CCSoapPart part = parse("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<s:Body><m:add xmlns:m='urn:calc'><a>1</a></m:add></s:Body></s:Envelope>");
        SOAPEnvelope env = part.getEnvelope();
        SOAPBody body = env.getBody();
        ((SOAPElement) body.getChildElements().next()).detachNode();
        assertFalse(body.getChildElements().hasNext());

        SOAPFault fault = body.addFault();
        fault.setFaultCode("s:Server");
        fault.setFaultString("boom");
        Detail detail = fault.addDetail();
        detail.addDetailEntry(env.createName("info", "i", "urn:i")).addTextNode("why");

        SOAPBody backBody = parse(write(new CCSoapMessage(new MimeHeaders(), part))).getEnvelope().getBody();
        assertTrue(backBody.hasFault());
        SOAPFault backFault = backBody.getFault();
        assertEquals("boom", backFault.getFaultString());
        SOAPElement entry = (SOAPElement) backFault.getDetail().getDetailEntries().next();
        assertEquals("urn:i", entry.getElementName().getURI());
        assertEquals("why", entry.getValue());
    }

    @Test
    void anElementEqualsItselfAndNotItsParent() throws Exception {
        SOAPBody body = parse("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<s:Body><m:add xmlns:m='urn:calc'/></s:Body></s:Envelope>").getEnvelope().getBody();
        SOAPElement op = (SOAPElement) body.getChildElements().next();
        assertTrue(op.equals(body.getChildElements().next()));
        assertFalse(op.equals(body));
    }

    @Test
    void removeDropsTheChildThatNextReturned() throws Exception {
        SOAPElement op = (SOAPElement) parse("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<s:Body><m:add xmlns:m='urn:calc'><a/><b/><c/></m:add></s:Body></s:Envelope>").getEnvelope().getBody()
            .getChildElements().next();
        Iterator args = op.getChildElements();
        args.next();
        args.remove();
        args = op.getChildElements();
        assertEquals("b", ((SOAPElement) args.next()).getLocalName());
        assertEquals("c", ((SOAPElement) args.next()).getLocalName());
        assertFalse(args.hasNext());
    }

    @Test
    void anEnvelopeChildOtherThanHeaderOrBodyIsRefused() {
        assertThrows(SAXException.class, () -> parse("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<s:Body/><s:Trailer/></s:Envelope>"));
    }

    @Test
    void attributesWithSpacesAroundTheEqualsSignAreRead() throws Exception {
        SOAPBody body = parse("<s:Envelope xmlns:s = 'http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<s:Body><m:add xmlns:m='urn:calc' id = '7'><a>1</a></m:add></s:Body></s:Envelope>").getEnvelope().getBody();
        SOAPElement op = (SOAPElement) body.getChildElements().next();
        assertEquals("urn:calc", op.getElementName().getURI());
        assertEquals("7", op.getAttribute("id"));
    }

    @Test
    void aTruncatedMessageIsRefused() {
        assertThrows(SAXException.class, () -> parse("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<s:Body><m:add xmlns:m='urn:calc'><a>1</a>"));
    }

    @Test
    void textAroundACdataSectionKeepsItsPlace() throws Exception {
        SOAPBody body = parse("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<s:Body><m:add xmlns:m='urn:calc'>1 <![CDATA[< 2]]> 3</m:add></s:Body></s:Envelope>").getEnvelope().getBody();
        StringBuilder text = new StringBuilder();
        for (org.w3c.dom.Node n = ((SOAPElement) body.getChildElements().next()).getFirstChild(); n != null; n = n.getNextSibling()) {
            text.append(n.getNodeValue());
        }
        assertEquals("1 < 2 3", text.toString());
    }
}
