package com.jalmedex.ws.addressing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.impl.CallContextImpl;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.ws.addressing.runtime.handlers.ServerSOAPAddressingHandler;
import com.jalmedex.ws.addressing.runtime.transport.ResponseDispatcher;
import com.jalmedex.ws.addressing.v200408.wsdl.WSDLAddressingBinding200408;
import com.jalmedex.ws.addressing.wsdl.UsingAddressing;
import com.jalmedex.ws.addressing.wsdl.WSDLAddressingBinding;
import com.jalmedex.ws.addressing.wsdl.WSDLAddressingConstants;
import com.jalmedex.ws.addressing.wsdl.impl.UsingAddressingImpl;
import com.jalmedex.ws.addressing.wsdl.impl.WSDLAddressingConstantsImpl;
import com.jalmedex.xml.utils.DOMUtils;

import java.net.URI;
import java.nio.file.Path;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The server's WS-Addressing handler configured as a SOAP interceptor of the sample
 * service reads the addressing headers of a request and answers with the reply headers.
 */
class ServerAddressingTest
{
    static final String WSA = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    @TempDir
    static Path home;

    static TestServerHome server;

    @BeforeAll
    static void start() throws Exception
    {
        String app = "<interceptors>"
            + TestServerHome.interceptor("addressing", ServerSOAPAddressingHandler.class, "SoapInterceptor")
            + "</interceptors>";
        server = new TestServerHome(home, "", null, app);
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (server != null) {
            server.stop();
        }
    }

    static String call(String headers, String body) throws Exception
    {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsa=\"" + WSA + "\">"
            + "<soapenv:Header>" + headers + "</soapenv:Header>"
            + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
        return server.callHttp(envelope);
    }

    @Test
    void theAddressingHeadersOfARequestAreReadAndAnswered() throws Exception
    {
        String answer = call(
            "<wsa:MessageID>uuid:7b0c5e5e-1111-2222-3333-444455556666</wsa:MessageID>"
            + "<wsa:To>http://127.0.0.1/ccx/hello</wsa:To>"
            + "<wsa:Action>capeconnect:hello:HelloService#sayHello</wsa:Action>"
            + "<wsa:ReplyTo><wsa:Address>" + WSA + "/role/anonymous</wsa:Address></wsa:ReplyTo>",
            "<h:sayHello xmlns:h=\"" + TestServerHome.HELLO_NS + "\"><arg0>WSA</arg0></h:sayHello>");
        assertTrue(answer.contains("Hello, WSA!"), answer);
        assertTrue(answer.matches("(?s).*RelatesTo[^>]*>uuid:7b0c5e5e-1111-2222-3333-444455556666<.*"), answer);
        assertTrue(answer.matches("(?s).*:To[^>]*>" + WSA + "/role/anonymous<.*"), answer);
        assertTrue(answer.matches("(?s).*:MessageID[^>]*>uuid:.*"), answer);
        // the default action of the WSDL operation's output
        assertTrue(answer.contains(">http://samples.jalmedex.com/hello.wsdl/HelloService/sayHelloResponse<"), answer);
    }

    @Test
    void aRequestThatAsksForAReplyWithoutAMessageIdIsRefused() throws Exception
    {
        String answer = call(
            "<wsa:To>http://127.0.0.1/ccx/hello</wsa:To>"
            + "<wsa:Action>capeconnect:hello:HelloService#sayHello</wsa:Action>"
            + "<wsa:ReplyTo><wsa:Address>" + WSA + "/role/anonymous</wsa:Address></wsa:ReplyTo>",
            "<h:sayHello xmlns:h=\"" + TestServerHome.HELLO_NS + "\"><arg0>WSA</arg0></h:sayHello>");
        assertTrue(answer.contains("Fault>"), answer);
        assertTrue(answer.contains("MessageID"), answer);
        assertFalse(answer.contains("Hello, WSA!"), answer);
    }

    @Test
    void aRequestWithoutAddressingHeadersGetsNone() throws Exception
    {
        String answer = call("", "<h:sayHello xmlns:h=\"" + TestServerHome.HELLO_NS + "\"><arg0>plain</arg0></h:sayHello>");
        assertTrue(answer.contains("Hello, plain!"), answer);
        assertFalse(answer.contains(WSA), answer);
    }

    @Test
    void aResponseToTheSenderOfTheRequestIsReturnedInPlace() throws Exception
    {
        AddressingProvider provider = AddressingProviderFactory.getDefaultProvider();
        AddressingProperties request = provider.newAddressingProperties(null);
        request.setFrom(provider.newEndpointReference(URI.create("http://127.0.0.1/client")));
        AddressingProperties response = provider.newAddressingProperties(null);
        response.setTo(provider.newAttributedURI(URI.create("http://127.0.0.1/client")));
        CallContextImpl ctx = new CallContextImpl();
        ctx.setProperty("wsa.request.properties", request);
        ctx.setProperty("wsa.response.headers", response);
        CCMessage reply = CCMessageFactory.getInstance().createResponseMessage(null);
        reply.setCallContext(ctx);
        ResponseDispatcher dispatcher = new ResponseDispatcher() {
            protected void dispatchMessage(CCMessage message, String to) {
            }
        };
        assertSame(reply, dispatcher.outbound(null, reply));
    }

    @Test
    void theRequiredFlagWrittenOnABindingOperationIsReadBack() throws Exception
    {
        // a WSDL binding for an addressing version with the UsingAddressing extension
        WSDLAddressingBinding binding = new WSDLAddressingBinding200408() {
            public WSDLAddressingConstants getWSDLConstants() {
                return new WSDLAddressingConstantsImpl(WSA, "http://www.w3.org/2006/05/addressing/wsdl");
            }
            public UsingAddressing newUsingAddressing(boolean required) {
                return new UsingAddressingImpl(required);
            }
        };
        Element op = DOMUtils.createDocument().createElementNS("http://schemas.xmlsoap.org/wsdl/", "operation");
        QName required = new QName("http://schemas.xmlsoap.org/wsdl/", "required");
        binding.writeUsingAddressing(op, binding.newUsingAddressing(true), required);
        assertTrue(binding.readUsingAddressing(op, required).isRequired());
    }
}
