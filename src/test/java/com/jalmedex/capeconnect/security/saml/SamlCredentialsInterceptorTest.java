package com.jalmedex.capeconnect.security.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.impl.CallContextImpl;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.saaj.CCSoapPart;
import com.jalmedex.capeconnect.soap.saaj.SAAJXmlParser;
import com.jalmedex.xml.dom.CCDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.MimeHeaders;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SAML credentials interceptor checks the signed assertion in the SOAP header of a
 * request. Its init refuses without the SAML_INTERCEPTOR licence feature (the check stays); the
 * test begins behind it, with the settings init reads (a trust store holding the issuer's
 * certificate, signatures verified), and hands the interceptor the request as the container does:
 * a call context holding the message parsed by the server's SAAJ.
 */
class SamlCredentialsInterceptorTest {

    static final String SAML_NS = "http://www.oasis-open.org/committees/security/docs/cs-sstc-schema-assertion-01.xsd";

    @TempDir
    static Path dir;

    static PrivateKey key;
    static X509Certificate cert;
    static KeyStore truststore;

    @BeforeAll
    static void keys() throws Exception {
        // the issuer's key pair and self-signed certificate, made by the JDK's keytool
        Path ks = dir.resolve("issuer.jks");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-keystore", ks.toString(), "-storetype", "JKS", "-storepass", "changeit",
            "-keypass", "changeit", "-alias", "issuer", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=issuer.example, O=Test", "-validity", "2").redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor(), new String(out));
        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(ks.toFile())) {
            store.load(in, "changeit".toCharArray());
        }
        key = (PrivateKey) store.getKey("issuer", "changeit".toCharArray());
        cert = (X509Certificate) store.getCertificate("issuer");
        truststore = KeyStore.getInstance("JKS");
        truststore.load(null, null);
        truststore.setCertificateEntry("issuer-ca", cert);
        Init.init();
    }

    /** The interceptor as init leaves it after the licence check: trust store loaded, signatures verified. */
    static SamlCredentialsInterceptor interceptor() {
        SamlCredentialsInterceptor i = new SamlCredentialsInterceptor();
        i.truststore = truststore;
        i.allowAnonymous = false;
        i.verifySignature = true;
        i.assertionSchemaNS = SAML_NS;
        return i;
    }

    static String time(long offset) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * A request whose header holds an assertion of the issuer, signed with the issuer's key; the
     * signature's reference is the given URI ("" the whole message, "#a-1" the assertion's ID).
     */
    static String signedRequest(String uri) throws Exception {
        String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header>"
            + "<saml:Assertion xmlns:saml=\"" + SAML_NS + "\" MajorVersion=\"1\" MinorVersion=\"0\" AssertionID=\"a-1\""
            + " Issuer=\"issuer.example\" IssueInstant=\"" + time(0) + "\">"
            + "<saml:Conditions NotBefore=\"" + time(-60000) + "\" NotOnOrAfter=\"" + time(600000) + "\"/>"
            + "</saml:Assertion></soapenv:Header><soapenv:Body>"
            + "<h:sayHello xmlns:h=\"capeconnect:hello:HelloService\"><arg0>World</arg0></h:sayHello>"
            + "</soapenv:Body></soapenv:Envelope>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element assertion = (Element) doc.getElementsByTagNameNS(SAML_NS, "Assertion").item(0);
        assertion.setIdAttributeNS(null, "AssertionID", true);

        XMLSignature sig = new XMLSignature(doc, "", XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1);
        assertion.appendChild(sig.getElement());
        Transforms transforms = new Transforms(doc);
        transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
        transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
        sig.addDocument(uri, transforms);
        sig.addKeyInfo(cert);
        sig.sign(key);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(b));
        return b.toString(StandardCharsets.UTF_8);
    }

    static CallContextImpl request(String xml) throws Exception {
        CallContextImpl ctx = new CallContextImpl();
        SAAJXmlParser parser = new SAAJXmlParser();
        parser.parseText(xml);
        ctx.setMessage(new CCSoapMessage(new MimeHeaders(), new CCSoapPart((CCDocument) parser.getDocument())));
        return ctx;
    }

    @Test
    void aSignedAssertionOfATrustedIssuerNamesTheCaller() throws Exception {
        // signed as the whole message, and the usual way: a reference to the assertion's ID
        for (String uri : new String[] {"", "#a-1"}) {
            CallContextImpl ctx = request(signedRequest(uri));
            assertTrue(interceptor().handleRequest(ctx), uri);
            assertEquals("issuer.example", ((Principal) ctx.getProperty("_c_i_")).getName());
        }
    }

    @Test
    void anAssertionWithABadSignatureIsRefused() throws Exception {
        // the signed request, changed after signing
        String tampered = signedRequest("").replace("<arg0>World</arg0>", "<arg0>Mallory</arg0>");
        JAXRPCException e = assertThrows(JAXRPCException.class, () -> interceptor().handleRequest(request(tampered)));
        assertTrue(e.getMessage().contains("The SAML assertion was rejected."), e.getMessage());
    }

    @Test
    void aRequestWithoutAnAssertionIsRefused() throws Exception {
        String plain = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header/>"
            + "<soapenv:Body><h:sayHello xmlns:h=\"capeconnect:hello:HelloService\"><arg0>World</arg0></h:sayHello>"
            + "</soapenv:Body></soapenv:Envelope>";
        JAXRPCException e = assertThrows(JAXRPCException.class, () -> interceptor().handleRequest(request(plain)));
        assertTrue(e.getMessage().contains("The request holds no SAML assertion."), e.getMessage());
    }
}
