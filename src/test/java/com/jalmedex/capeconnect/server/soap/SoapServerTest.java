package com.jalmedex.capeconnect.server.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.api.call.ProcessChainManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.capeconnect.message.GlobalXmlMessageInterceptorHook;
import com.jalmedex.capeconnect.message.MessageTracer;
import com.jalmedex.capeconnect.message.transport.smtp.SMTPProtocol;
import com.jalmedex.capeconnect.message.transport.smtp.SimpleSMTPDataHandler;
import com.jalmedex.capeconnect.server.CCDaemon;
import com.jalmedex.capeconnect.server.ServerProcessChain;
import com.jalmedex.capeconnect.soap.proxy.BaseSoapProxy;
import com.jalmedex.capeconnect.socket.SOAPHTTPSocketProcessor;
import com.jalmedex.capeconnect.socket.SOAPSMTPSocketProcessor;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.logger.LogControl;
import com.jalmedex.security.ccauthenticate.CCPassword;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.Map;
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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SOAP server the daemon starts (CCDaemon.startSoapServer) answers over HTTP and SMTP on
 * loopback. Its processors take the SOAP chain the daemon's chain manager builds behind its
 * licence check (the LicensingHandler refuses without a licence, see CCServletTest).
 */
class SoapServerTest {

    @TempDir
    static Path dir;

    /** The SOAP chain as ServerProcessChain builds it, joined behind the LicensingHandler. */
    static class ChainBehindLicence extends ServerProcessChain {
        protected CCMessageHandler createProcessChain(String type, Map props) throws CCException {
            return new MessageTracer(new GlobalXmlMessageInterceptorHook(createSoapChain()));
        }
    }

    /** Built once the test's configuration is in place: the chain manager reads it when built. */
    static ProcessChainManager CHAINS;

    public static class HttpProcessor extends SOAPHTTPSocketProcessor {
        public HttpProcessor() throws CCException {
        }

        protected ProcessChainManager getChainManager() {
            return CHAINS;
        }
    }

    public static class SmtpProcessor extends SOAPSMTPSocketProcessor {
        protected ProcessChainManager getChainManager() {
            return CHAINS;
        }
    }

    /** The web service the request calls: a Java class of the "javabeans" server. */
    public static class Echo {
        public String echo(String s) {
            return "echo:" + s;
        }
    }

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
        + "<ns1:echo xmlns:ns1=\"capeconnect:echo:" + Echo.class.getName() + "\"><s>hello</s></ns1:echo>"
        + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";

    private static void write(String name, String text) throws Exception {
        Files.writeString(dir.resolve(name), text);
    }

    static int httpPort;
    static int smtpPort;
    static ServerSocket relay;

    /**
     * The daemon's configuration, read once per JVM, on a copy of the sample home as README starts
     * the daemon: HTTP and SMTP listeners, replies through the relay, the security handler in front
     * of the chain; the sample maps, with apps "echo" and "secure" routed to {@link Echo}.
     */
    @BeforeAll
    static void configure() throws Exception {
        httpPort = TestServerHome.freePort();
        smtpPort = TestServerHome.freePort();
        relay = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        TestServerHome.copyTree(Paths.get("002_com/src/main/resources/capeconnect/home"), dir);
        write("xmlengine/conf/capeconnect.xml", "<capeconnect><ccx><use.security>true</use.security><soapserver><http-listener><active>true"
            + "</active><port>" + httpPort + "</port><poolsize>1</poolsize><context>/ccx</context></http-listener>"
            + "<smtp-listener><active>true</active><port>" + smtpPort + "</port><poolsize>1</poolsize></smtp-listener>"
            + "<smtp-replies><host>127.0.0.1</host><port>" + relay.getLocalPort() + "</port><email-from>soapserver@localhost"
            + "</email-from></smtp-replies></soapserver></ccx><security><authentication><user_passwords>" + dir.resolve("users.xml")
            + "</user_passwords></authentication></security><wsdl_directory>" + dir.resolve("wsdl") + "</wsdl_directory></capeconnect>");
        Path map = dir.resolve("xmlengine/conf/webservicemap.xml");
        Files.writeString(map, Files.readString(map).replace("</apps>", "<app name=\"echo\"><servers><server name=\"javabeans\">"
            + "<interface name=\"" + Echo.class.getName() + "\"/></server></servers></app><app name=\"secure\" security_enabled=\"true\">"
            + "<servers><server name=\"javabeans\"><interface name=\"" + Echo.class.getName() + "\"/></server></servers></app></apps>"));
        System.setProperty("capeconnect.config.dir", dir.resolve("xmlengine/conf").toString());
        System.setProperty("capeconnect.home", dir.toString());
    }

    @AfterAll
    static void closeRelay() throws Exception {
        relay.close();
    }

    private static SoapServer startServer() throws Exception {
        CHAINS = new ChainBehindLicence();
        SoapServer.httpProcessorClass = HttpProcessor.class;
        SoapServer.smtpProcessorClass = SmtpProcessor.class;
        return new SoapServer(LogControl.getLogger(SoapServerTest.class));
    }

    /** Stops the server; each listener's port is free again at once, with no last connection. */
    private static void stop(SoapServer server) throws Exception {
        server.stop();
        new ServerSocket(httpPort).close();
        new ServerSocket(smtpPort).close();
    }

    /**
     * Over HTTP, to the test's app and the sample home's; the security handler answers a request
     * for an app no map names with a SOAP fault.
     */
    @Test
    void soapRequestOverHttpIsAnswered() throws Exception {
        SoapServer server = startServer();
        try {
            String[] r = TestServerHome.post("http://127.0.0.1:" + httpPort + "/ccx/echo", ENVELOPE);
            assertEquals("200", r[0], r[1]);
            assertTrue(r[1].contains("echoResponse") && r[1].contains("echo:hello"), r[1]);

            // the sample home's service
            r = TestServerHome.post("http://127.0.0.1:" + httpPort + "/ccx/hello", TestServerHome.envelope("<h:sayHello"
                + " xmlns:h=\"capeconnect:hello:com.jalmedex.capeconnect.samples.hello.HelloService\"><name>World</name></h:sayHello>"));
            assertTrue(r[1].contains("Hello, World!"), r[1]);

            r = TestServerHome.post("http://127.0.0.1:" + httpPort + "/ccx/nosuchapp",
                                    ENVELOPE.replace("capeconnect:echo:", "capeconnect:nosuchapp:"));
            assertTrue(r[1].contains("<SOAP-ENV:Fault>") && r[1].contains("faultstring")
                       && r[1].contains("No configured application for appName=[nosuchapp]"), r[1]);
        } finally {
            stop(server);
        }
    }

    /**
     * Through the security handler, a client proxy given caller credentials logs in at
     * cc-authenticate (the daemon's authentication manager) and its calls carry the session.
     */
    @Test
    void aProxyWithCallerCredentialsLogsInAndItsCallsCarryTheSession() throws Exception {
        String users = dir.resolve("users.xml").toString();
        CCPassword.addUserEntry(CCPassword.loadUserDetails(users, true), users, "alice", "secret");
        SoapServer server = startServer();
        try {
            String ns = "capeconnect:secure:" + Echo.class.getName();
            BaseSoapProxy anonymous = new BaseSoapProxy("http://127.0.0.1:" + httpPort + "/ccx/secure");
            RemoteException refused = assertThrows(RemoteException.class, () -> anonymous.$_invokeRequest(ns, ns, "echo",
                new String[] {"s"}, new Object[] {"hello"}, String.class));
            assertTrue(String.valueOf(refused.getMessage()).contains("access denied"), String.valueOf(refused));

            BaseSoapProxy proxy = new BaseSoapProxy("http://127.0.0.1:" + httpPort + "/ccx/secure");
            proxy.$_setCallerCredentials("alice", "secret".toCharArray());
            assertEquals("echo:hello", proxy.$_invokeRequest(ns, ns, "echo", new String[] {"s"}, new Object[] {"hello"}, String.class));
            // the second call goes with the ticket of the first login
            assertEquals("echo:again", proxy.$_invokeRequest(ns, ns, "echo", new String[] {"s"}, new Object[] {"again"}, String.class));

            BaseSoapProxy stranger = new BaseSoapProxy("http://127.0.0.1:" + httpPort + "/ccx/secure");
            stranger.$_setCallerCredentials("alice", "wrong".toCharArray());
            RemoteException badLogin = assertThrows(RemoteException.class, () -> stranger.$_invokeRequest(ns, ns, "echo",
                new String[] {"s"}, new Object[] {"x"}, String.class));
            assertTrue(String.valueOf(badLogin.getCause()).contains("login failure"), String.valueOf(badLogin.getCause()));
        } finally {
            stop(server);
        }
    }

    /** A proxy given a new endpoint sends its next calls there. */
    @Test
    void aProxyGivenANewEndpointCallsIt() throws Exception {
        SoapServer server = startServer();
        try {
            String ns = "capeconnect:echo:" + Echo.class.getName();
            BaseSoapProxy proxy = new BaseSoapProxy("http://127.0.0.1:" + TestServerHome.freePort() + "/ccx/echo");
            assertThrows(RemoteException.class, () -> proxy.$_invokeRequest(ns, ns, "echo", new String[] {"s"},
                new Object[] {"a"}, String.class));
            proxy.$_setEndpointURL(new URL("http://127.0.0.1:" + httpPort + "/ccx/echo"));
            assertEquals("echo:b", proxy.$_invokeRequest(ns, ns, "echo", new String[] {"s"}, new Object[] {"b"}, String.class));
        } finally {
            stop(server);
        }
    }

    /** A daemon whose SMTP port is taken is not started, and its HTTP listener is closed again. */
    @Test
    void aDaemonWhoseSmtpPortIsTakenDoesNotStartAndFreesItsHttpPort() throws Exception {
        CHAINS = new ChainBehindLicence();
        SoapServer.httpProcessorClass = HttpProcessor.class;
        SoapServer.smtpProcessorClass = SmtpProcessor.class;
        try (ServerSocket taken = new ServerSocket(smtpPort)) {
            CCDaemon daemon = new CCDaemon(true);
            try {
                assertFalse(daemon.isStarted());
            } finally {
                daemon.doShutdown(true);
            }
        }
        new ServerSocket(httpPort).close();
    }

    @Test
    void soapRequestOverSmtpIsAnsweredByMail() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            SoapServer server = startServer();
            try {
                SimpleSMTPDataHandler reply = new SimpleSMTPDataHandler();
                Future<?> relayed = pool.submit(() -> {
                    try (Socket s = relay.accept()) {
                        new SMTPProtocol().talk(s, reply);
                    }
                    return null;
                });
                Properties props = new Properties();
                props.put("mail.smtp.host", "127.0.0.1");
                props.put("mail.smtp.port", String.valueOf(smtpPort));
                props.put("mail.smtp.localhost", "localhost");
                MimeMessage mail = new MimeMessage(Session.getInstance(props));
                mail.setFrom(new InternetAddress("client@localhost"));
                mail.setRecipient(Message.RecipientType.TO, new InternetAddress("soapserver@localhost"));
                mail.setSubject("echo");
                mail.setText(ENVELOPE, "UTF-8");
                Transport.send(mail);
                relayed.get(10, TimeUnit.SECONDS);

                assertTrue(reply.getBodyText().contains("echoResponse") && reply.getBodyText().contains("echo:hello"),
                    reply.getBodyText());
                assertEquals("RE: echo", reply.getHeadersContext().get("subject"));
                assertEquals(mail.getMessageID(), reply.getHeadersContext().get("in-reply-to"));
            } finally {
                stop(server);
            }
        } finally {
            pool.shutdownNow();
        }
    }

    @Test
    void daemonDoesNotStartItsListenersWithoutALicence() throws Exception {
        SoapServer.httpProcessorClass = SOAPHTTPSocketProcessor.class;

        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> new CCDaemon(true));
        assertTrue(refused.getMessage().contains("LICENSE"), refused.getMessage());
        new ServerSocket(httpPort).close();
    }
}
