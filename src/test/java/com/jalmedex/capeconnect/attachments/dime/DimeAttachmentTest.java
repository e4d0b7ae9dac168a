package com.jalmedex.capeconnect.attachments.dime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalmedex.capeconnect.samples.hello.DimeAttachment;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.soap.proxy.ConcreteProxyFactory;
import com.jalmedex.capeconnect.soap.proxy.dynamic.DynSoapProxy;
import com.jalmedex.capeconnect.wscall.HelloServer;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A DIME attachment round trip (job S5): a proxy of the sample service's DIME-bound operation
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

    static HelloServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new HelloServer(home, new HelloService());
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void aDimeAttachmentMakesTheRoundTrip() throws Exception {
        HelloDime hello = (HelloDime) ConcreteProxyFactory.createProxy(HelloDime.class, "hello",
            new URL(server.endpoint + "?wsdl"), home.resolve("webservices/hello/ws-application.xml").toUri().toURL(),
            server.endpoint);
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
}
