package com.jalmedex.capeconnect.interceptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jaxen.dom.DOMXPath;
import org.jaxen.NamespaceContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XSLT interceptor rewriting the response of the sample service. Its init begins
 * with the XSLT_INTERCEPTOR licence check, which stays in force; the test begins just behind it:
 * it sets up what init sets up after the check (its configuration fields and compiled XPath)
 * and then drives the interceptor as the container's chain calls it, with messages of the
 * deployed sample service.
 */
class XsltInterceptorTest
{
    static final String RESPONSE = TestServerHome.envelope(
        "<h:sayHelloResponse xmlns:h=\"" + TestServerHome.HELLO_NS + "\"><return>Hello, XSLT!</return></h:sayHelloResponse>");

    static final String XSL =
        "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"\n"
        + "    xmlns:h=\"" + TestServerHome.HELLO_NS + "\">\n"
        + "  <xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>\n"
        + "  <xsl:template match=\"h:sayHelloResponse/return\"><greeting><xsl:value-of select=\"translate(., 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ')\"/></greeting></xsl:template>\n"
        + "</xsl:stylesheet>\n";

    @TempDir
    static Path home;

    static TestServerHome server;

    @BeforeAll
    static void start() throws Exception
    {
        server = new TestServerHome(home, "", null);
        Files.writeString(home.resolve("webservices/hello/upper.xsl"), XSL);
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (server != null) {
            server.stop();
        }
    }

    /** What XsltInterceptor.init does after its licence check. */
    static XsltInterceptor interceptor(Map props) throws Exception
    {
        XsltInterceptor x = new XsltInterceptor();
        String direction = (String) props.get("direction");
        set(x, "isInbound", !"outbound".equals(direction));
        set(x, "isOutbound", !"inbound".equals(direction));
        set(x, "xsltFileName", props.get("script.file"));
        set(x, "xPathExpression", props.get("xpath.expr"));
        DOMXPath xPath = new DOMXPath((String) props.get("xpath.expr"));
        set(x, "xPathNamespaces", props.get("xpath.namespaces"));
        Method ns = XsltInterceptor.class.getDeclaredMethod("createNamespaceContext");
        ns.setAccessible(true);
        xPath.setNamespaceContext((NamespaceContext) ns.invoke(x));
        set(x, "xPath", xPath);
        set(x, "preserveFaults", Boolean.valueOf((String) props.get("preserve.faults")));
        set(x, "extraPathInfo", props.get("extra.path.info"));
        return x;
    }

    static void set(Object o, String field, Object value) throws Exception
    {
        Field f = XsltInterceptor.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    static Map props(String direction, String extraPathInfo)
    {
        Map m = new HashMap();
        m.put("direction", direction);
        m.put("script.file", "upper.xsl");
        m.put("xpath.expr", "//h:sayHelloResponse");
        m.put("xpath.namespaces", "h:" + TestServerHome.HELLO_NS);
        m.put("extra.path.info", extraPathInfo);
        return m;
    }

    /** A request of the deployed sample service, as the container hands it to its interceptors. */
    static CCMessage request(String extraPathInfo)
    {
        CCMessage request = CCMessageFactory.getInstance().createRequestMessage("hello");
        request.getCallContext().setProperty("_a_c_", server.container().getServerApplicationContext("hello"));
        request.getCallContext().setProperty("_p_i_", extraPathInfo);
        return request;
    }

    static CCMessage response(CCMessage request, String text) throws Exception
    {
        CCMessage response = CCMessageFactory.getInstance().createResponseMessage(request);
        response.setCallContext(request.getCallContext());
        response.setRootPartText(text);
        return response;
    }

    @Test
    void theStylesheetRewritesAMatchingResponse() throws Exception
    {
        CCMessage request = request("");
        CCMessage response = response(request, RESPONSE);
        String out = interceptor(props("outbound", "")).outbound(request, response).getRootPartText();
        assertTrue(out.contains("<greeting>HELLO, XSLT!</greeting>"), out);
        assertFalse(out.contains("<return>"), out);
    }

    @Test
    void withNoExtraPathInfoSetAResponseOnAnyPathIsRewritten() throws Exception
    {
        CCMessage request = request("/any");
        String out = interceptor(props("outbound", null)).outbound(request, response(request, RESPONSE)).getRootPartText();
        assertTrue(out.contains("<greeting>HELLO, XSLT!</greeting>"), out);
    }

    @Test
    void responsesThatDoNotMatchOrGoTheOtherWayOrToAnotherPathAreLeftAlone() throws Exception
    {
        String other = TestServerHome.envelope("<h:addResponse xmlns:h=\"" + TestServerHome.HELLO_NS + "\"><return>42</return></h:addResponse>");
        CCMessage request = request("");
        assertEquals(other, interceptor(props("outbound", "")).outbound(request, response(request, other)).getRootPartText());
        assertEquals(RESPONSE, interceptor(props("inbound", "")).outbound(request, response(request, RESPONSE)).getRootPartText());
        CCMessage elsewhere = request("/elsewhere");
        assertEquals(RESPONSE, interceptor(props("outbound", "")).outbound(elsewhere, response(elsewhere, RESPONSE)).getRootPartText());
    }

    @Test
    void aMissingStylesheetIsAnError() throws Exception
    {
        Map p = props("outbound", "");
        p.put("script.file", "missing.xsl");
        CCMessage request = request("");
        Exception e = assertThrows(Exception.class, () -> interceptor(p).outbound(request, response(request, RESPONSE)));
        assertTrue(String.valueOf(e.getMessage()).contains("missing.xsl"), String.valueOf(e));
    }

    @Test
    void theLicenceCheckStaysInForce()
    {
        assertThrows(RuntimeException.class, () -> new XsltInterceptor().init(props("outbound", "")));
    }
}
