package com.jalmedex.capeconnect.message.transport.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.ccmessage.CCMessageFactory;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SMTP transport: a SOAP request mailed to its listener becomes a request message, and the
 * response goes back by mail through the configured relay (both peers on loopback).
 */
class SMTPTransportTest {

    @TempDir
    Path dir;

    @Test
    void mailedRequestIsReadAndTheResponseMailedBack() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
             ServerSocket relay = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            try (Writer w = new FileWriter(dir.resolve("capeconnect.xml").toFile())) {
                w.write("<capeconnect><ccx><soapserver><smtp-replies><host>127.0.0.1</host><port>"
                    + relay.getLocalPort() + "</port><email-from>soapserver@localhost</email-from>"
                    + "</smtp-replies></soapserver></ccx></capeconnect>");
            }
            System.setProperty("capeconnect.config.dir", dir.toString());

            SMTPTransport transport = new SMTPTransport();
            CCMessage request = CCMessageFactory.createRequestMessage();
            Future<Socket> served = pool.submit(() -> {
                Socket s = listener.accept();
                transport.readRequest(s, request);
                return s;
            });

            Properties props = new Properties();
            props.put("mail.smtp.host", "127.0.0.1");
            props.put("mail.smtp.port", String.valueOf(listener.getLocalPort()));
            props.put("mail.smtp.localhost", "localhost");
            MimeMessage mail = new MimeMessage(Session.getInstance(props));
            mail.setFrom(new InternetAddress("client@localhost"));
            mail.setRecipient(Message.RecipientType.TO, new InternetAddress("soapserver@localhost"));
            mail.setSubject("calc/add");
            mail.setText("<Envelope>add 2 3</Envelope>");
            Transport.send(mail);
            String requestId = mail.getMessageID();
            Socket socket = served.get(10, TimeUnit.SECONDS);

            assertEquals("calc", request.getTargetAppName());
            assertEquals("<Envelope>add 2 3</Envelope>", request.getMessageText());

            SMTPProtocol relayProtocol = new SMTPProtocol();
            SimpleSMTPDataHandler reply = new SimpleSMTPDataHandler();
            Future<?> relayed = pool.submit(() -> {
                try (Socket s = relay.accept()) {
                    relayProtocol.talk(s, reply);
                }
                return null;
            });
            CCMessage response = CCMessageFactory.createReplyMessage(request);
            response.setMessageText("<Envelope>5</Envelope>");
            transport.sendResponse(response, request, socket);
            relayed.get(10, TimeUnit.SECONDS);
            socket.close();

            assertEquals("<Envelope>5</Envelope>", reply.getBodyText());
            assertEquals("RE: calc/add", reply.getHeadersContext().get("subject"));
            assertEquals(requestId, reply.getHeadersContext().get("in-reply-to"), "the reply names the request it answers");
        } finally {
            pool.shutdownNow();
        }
    }

    @Test
    void aMailCommandWithoutItsAddressIsAnsweredWithAnError() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
            pool.submit(() -> {
                try (Socket s = listener.accept()) {
                    new SMTPProtocol().talk(s, stream -> { });
                }
                return null;
            });
            client.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            assertTrue(in.readLine().startsWith("220"));
            out.print("HELO localhost\r\n");
            out.flush();
            assertTrue(in.readLine().startsWith("250"));
            out.print("MAIL\r\n");
            out.flush();
            String reply = in.readLine();
            assertTrue(reply != null && reply.startsWith("501"), "reply to a bare MAIL: " + reply);
        } finally {
            pool.shutdownNow();
        }
    }
}
