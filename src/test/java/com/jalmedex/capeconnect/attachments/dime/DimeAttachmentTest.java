package com.jalmedex.capeconnect.attachments.dime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.attachments.dime.transport.DIMEHeader;
import com.jalmedex.capeconnect.attachments.dime.transport.DIMERecordWriter;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.samples.hello.DimeAttachment;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.soap.proxy.ConcreteProxyFactory;
import com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A DIME attachment round trip: a proxy of the sample service's DIME-bound operation
 * sends the attachment in a DIME message over HTTP; the service gets it as the content of its
 * argument and returns it the same way.
 */
class DimeAttachmentTest {

    /** The DIME operation of the sample service, as the client sees it. */
    public interface HelloDime extends Remote {
        DimeAttachment echoDime(DimeAttachment attachment) throws RemoteException;
    }

    @TempDir
    static Path home;

    static TestServerHome server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServerHome(home, new HelloService());
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    static HelloDime proxy() throws Exception {
        return (HelloDime) ConcreteProxyFactory.createProxy(HelloDime.class, "hello",
            new URL(server.endpoint() + "?wsdl"), home.resolve("webservices/hello/ws-application.xml").toUri().toURL(),
            server.endpoint());
    }

    @Test
    void aDimeAttachmentMakesTheRoundTrip() throws Exception {
        HelloDime hello = proxy();
        String payload = "dime bytes \u00e9 " + System.nanoTime();
        DimeAttachment sent = new DimeAttachment();
        sent.setContent(new DataHandler(new ByteArrayDataSource(payload.getBytes(StandardCharsets.UTF_8), "text/plain")));

        DimeAttachment back = hello.echoDime(sent);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        back.getContent().writeTo(b);
        assertEquals(payload, b.toString(StandardCharsets.UTF_8));
        // the reply came as a DIME message whose one attachment the body refers to
        SOAPMessage reply = ((DynSoapProxy) hello).getResponseSOAPContext().getMessage();
        assertEquals("application/dime", reply.getMimeHeaders().getHeader("content-type")[0]);
        assertEquals(1, reply.countAttachments());
        assertNotNull(back.getLocation());
    }

    /** Adds one more attachment to each request, after the body has referred to its own. */
    public static class ExtraAttachment extends GenericHandler {
        public QName[] getHeaders() {
            return new QName[0];
        }

        public boolean handleRequest(MessageContext context) {
            SOAPMessage message = ((SOAPMessageContext) context).getMessage();
            message.addAttachmentPart(message.createAttachmentPart("extra", "text/plain"));
            return true;
        }
    }

    @Test
    void theClosedLayoutRefusesAnAttachmentTheBodyDoesNotReferTo() throws Exception {
        HelloDime hello = proxy();
        ((DynSoapProxy) hello).addSoapInterceptor(new ExtraAttachment());
        DimeAttachment sent = new DimeAttachment();
        sent.setContent(new DataHandler(new ByteArrayDataSource("x".getBytes(StandardCharsets.UTF_8), "text/plain")));

        RemoteException e = assertThrows(RemoteException.class, () -> hello.echoDime(sent));
        assertTrue(String.valueOf(e.getMessage()).contains("attachments its body does not refer to"), String.valueOf(e));
    }

    @Test
    void theChunksAfterTheFirstOfARecordCarryTypeTUnchanged() throws Exception {
        // a source of unknown length is written chunked, 32 KB a chunk
        CCMessageAttachment part = CCMessageFactory.getInstance().createRequestMessage(null).createAttachment();
        part.getHeaders().setHeader("Content-Type", "text/plain");
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[40000], "text/plain")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DIMERecordWriter(out).writeFrom(part, true, true);

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        DIMEHeader first = new DIMEHeader(in);
        in.skip(first.getPaddedLength(first.getDataLength()));
        DIMEHeader next = new DIMEHeader(in);
        assertEquals(1, first.getTypeT());
        assertEquals(0, next.getTypeT());
        assertTrue(next.isMessageEnd() && !next.isChunkedFlag());
    }
}
