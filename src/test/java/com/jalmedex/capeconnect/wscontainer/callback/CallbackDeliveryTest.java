package com.jalmedex.capeconnect.wscontainer.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.correlation.BasicCorrelationTable;
import com.jalmedex.capeconnect.application.correlation.CorrelationTableManager;
import com.jalmedex.capeconnect.application.correlation.ICorrelationTable;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleDefinition;
import com.jalmedex.capeconnect.module.ModuleDefinitions;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.rpc.CCServiceFactory;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.Stub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Callbacks (job S24): the modules CorrelationTableManager and CallbackWSContainer load from the
 * sample configuration; an answer to an asynchronous call, handed to the callback container as a
 * transport hands it (parameter 0 the correlation id), is delivered by SOAP/HTTP to the reply
 * address stored with its correlation entry, through the callback application's client proxy.
 */
class CallbackDeliveryTest {

    static final Path SAMPLE_HOME = Paths.get("004_jalmedex/src/main/home");
    static final Path CALLBACK_APP = Paths.get("src/test/resources/callback");
    static final String WSDL_NS = "http://samples.jalmedex.com/callback.wsdl";

    /** The client's callback interface, as the callback application names it. */
    public interface OrderCallback extends Remote {
        void onResult(String correlationId, String result) throws RemoteException;
    }

    /** The client proxy factory the ClientProxy target provider looks up: interface name + "Factory". */
    public static class OrderCallbackFactory {
        public OrderCallback create(String endpoint) throws Exception {
            CCServiceFactory factory = new CCServiceFactory();
            Service service = factory.loadService(home.resolve("webservices/callback/callback.wsdl").toUri().toURL(),
                                                  new QName(WSDL_NS, "callback"), null);
            OrderCallback port = (OrderCallback) ((com.jalmedex.capeconnect.rpc.ServiceImpl) service)
                    .getPort(new QName(WSDL_NS, "OrderCallback"), OrderCallback.class);
            ((Stub) port)._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);
            return port;
        }
    }

    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;
    static HttpServer client;
    static String replyAddress;
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("temp"));
        Files.copy(SAMPLE_HOME.resolve("conf/capeconnect.xml"), home.resolve("conf/capeconnect.xml"));
        Path app = Files.createDirectories(home.resolve("webservices/callback"));
        for (String f : new String[] {"ws-application.xml", "callback.wsdl"}) {
            Files.copy(CALLBACK_APP.resolve(f), app.resolve(f));
        }
        // the client's callback endpoint on loopback: records each SOAP request and answers it
        client = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        client.createContext("/client/callback", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] reply = ("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<SOAP-ENV:Body><ns:onResultResponse xmlns:ns=\"capeconnect:callback:OrderCallback\"/>"
                    + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        client.start();
        replyAddress = "http://127.0.0.1:" + client.getAddress().getPort() + "/client/callback";

        // the modules, as ServerImpl.start() loads them
        ConfigStore store = ConfigStore.getConfigStore(home.resolve("conf/capeconnect.xml").toUri().toURL());
        registry = new ModuleRegistryImpl(home.toString(), home.resolve("temp").toString());
        registry.registerModule(store);
        ModuleDefinitions defs = (ModuleDefinitions) store.getObject("ModuleDefinitions", ModuleDefinitions.class);
        for (Iterator i = defs.getIterator(); i.hasNext();) {
            ModuleDefinition md = (ModuleDefinition) i.next();
            Object params = store.getObject(md.getName(), Class.forName(md.getConfigClassName()));
            registry.loadModule(md, params);
        }
    }

    @AfterAll
    static void stop() {
        if (registry != null) {
            registry.shutdownModules();
        }
        if (client != null) {
            client.stop(0);
        }
    }

    @BeforeEach
    void clear() {
        received.clear();
    }

    static ICorrelationTable table() {
        CorrelationTableManager manager = (CorrelationTableManager) registry.getModule("CorrelationTableManager");
        return manager.getTable(CorrelationTableManager.DEFAULT_TABLE_KEY);
    }

    /** The correlation entry an asynchronous facade stores when it takes a request. */
    static void storeEntry(String id, String replyTo) {
        CorrelationRecord record = new CorrelationRecord();
        record.setCallbackApplicationName("callback");
        record.setInterfaceName(OrderCallback.class.getName());
        record.setMethodName("onResult");
        record.setFaultMethodName("onFault");
        record.setCorrelationId(id);
        record.setReplyEndpoint(replyTo);
        table().putEntry(id, record);
    }

    /** The answer as a transport hands it to the callback container. */
    static WSCallRequest answer(Object... params) throws Exception {
        WSCallRequest call = new WSCallRequestImpl("", false, CallContextFactory.createCallContext());
        for (Object p : params) {
            call.addParameter(p);
        }
        return call;
    }

    static CallbackWSContainer container() {
        return (CallbackWSContainer) registry.getModule("CallbackWSContainer");
    }

    @Test
    void anAnswerIsDeliveredToTheReplyAddressWithItsCorrelationId() throws Exception {
        storeEntry("order-17", replyAddress);

        assertNotNull(container().processCall(answer("order-17", "shipped")));

        assertEquals(1, received.size(), String.valueOf(received));
        String soap = received.get(0);
        assertTrue(soap.contains("onResult"), soap);
        assertTrue(soap.contains("order-17"), soap);
        assertTrue(soap.contains("shipped"), soap);
        // the entry is used once
        assertNull(table().getEntry("order-17"));
    }

    @Test
    void anAnswerWithoutACorrelationEntryIsDropped() throws Exception {
        assertNull(container().processCall(answer("order-unknown", "shipped")));
        assertTrue(received.isEmpty(), String.valueOf(received));
    }

    @Test
    void theTableKeepsItsEntriesInItsFileAcrossAStopAndStart() throws Exception {
        ICorrelationTable saved = table();
        storeEntry("order-42", replyAddress);
        saved.drop();

        BasicCorrelationTable reloaded = new BasicCorrelationTable();
        Map props = new java.util.HashMap();
        props.put(BasicCorrelationTable.FILE_STORE_LOCATION_KEY,
                  home.resolve("conf/correlation/DefaultCorrelationTable.xml").toString());
        props.put(BasicCorrelationTable.TABLE_READER_WRITER_CLASS_KEY,
                  "com.jalmedex.capeconnect.application.correlation.SimpleXMLTableReaderWriter");
        reloaded.load("DefaultCorrelationTable", props);

        CorrelationRecord record = (CorrelationRecord) reloaded.getEntry("order-42");
        assertNotNull(record);
        assertEquals(replyAddress, record.getReplyEndpoint());
        assertEquals("onResult", record.getMethodName());
        saved.removeEntry("order-42");
    }
}
