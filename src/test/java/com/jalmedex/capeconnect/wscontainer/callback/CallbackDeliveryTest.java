package com.jalmedex.capeconnect.wscontainer.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.correlation.BasicCorrelationTable;
import com.jalmedex.capeconnect.application.correlation.CorrelationTableManager;
import com.jalmedex.capeconnect.application.correlation.CorrelationTableManagerParameters;
import com.jalmedex.capeconnect.application.correlation.CorrelationTableParameters;
import com.jalmedex.capeconnect.application.correlation.ICorrelationTable;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.facade.callback.BaseAsynchronousFacade;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.rpc.CCServiceFactory;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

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
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.server.ServiceLifecycle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Callbacks, with the modules of the sample configuration: an asynchronous service on
 * BaseAsynchronousFacade takes a request over SOAP/HTTP and keeps the reply address of its
 * WS-Routing path under a correlation id; the answer, handed to the callback container, goes by
 * SOAP/HTTP to that address through the callback application's client proxy.
 */
class CallbackDeliveryTest {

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

    /** An asynchronous service: answers with the correlation id under which it kept the reply address. */
    public static class OrdersFacade extends BaseAsynchronousFacade implements ServiceLifecycle {
        private int orders;

        public void init(Object context) throws ServiceException {
            super.init(context);
        }

        public void destroy() {
        }

        public String placeOrder(String item) {
            String id = getMessageIdFromSOAPHeaders(null) + "-" + item + "-" + (++orders);
            storeCorrelationEntry(id, getReplyToFromSoapHeaders());
            return id;
        }

        /** The answer of a request, handed to the invoker of the callback invocation factory. */
        void answer(String id, String result) throws Exception {
            getCallbackInvokerFactory().getAsynchCallInvoker().invoke(argsToCall("callback", "onResult", new Object[] {id, result}));
        }
    }

    @TempDir
    static Path home;

    static org.mortbay.http.HttpServer http;
    static String base;

    static ModuleRegistryImpl registry;
    static OrdersFacade facade = new OrdersFacade();
    static HttpServer client;
    static String replyAddress;
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        ConfigStore store = TestServerHome.sampleHome(home);
        Path app = Files.createDirectories(home.resolve("webservices/callback"));
        for (String f : new String[] {"ws-application.xml", "callback.wsdl"}) {
            Files.copy(CALLBACK_APP.resolve(f), app.resolve(f));
        }
        Path orders = Files.createDirectories(home.resolve("webservices/orders"));
        Files.copy(CALLBACK_APP.resolve("orders.wsdl"), orders.resolve("orders.wsdl"));
        Files.copy(CALLBACK_APP.resolve("orders-application.xml"), orders.resolve("ws-application.xml"));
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

        registry = TestServerHome.loadModules(store, home);
        WSContainer container = (WSContainer) registry.getModule("WSContainer");
        container.loadApplication("orders", facade);
        int port = TestServerHome.freePort();
        base = "http://127.0.0.1:" + port + "/ccx/";
        http = TestServerHome.startHttp(store, registry, port);
    }

    @AfterAll
    static void stop() throws Exception {
        if (http != null) {
            http.stop(true);
        }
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

    /** The asynchronous request, with the client's reply address as the WS-Routing reverse path. */
    static String placeOrder(String item) throws Exception {
        String[] r = TestServerHome.post(base + "orders", TestServerHome.envelope(
            "<wsrp:path xmlns:wsrp=\"http://schemas.xmlsoap.org/rp\"><wsrp:action>urn:orders:placeOrder</wsrp:action>"
            + "<wsrp:to>" + base + "orders</wsrp:to><wsrp:rev><wsrp:via>" + replyAddress + "</wsrp:via></wsrp:rev>"
            + "<wsrp:id>uuid:0f5b5c0e-0000-4000-8000-000000000002</wsrp:id></wsrp:path>",
            "<o:placeOrder xmlns:o=\"capeconnect:orders:Orders\"><arg0>" + item + "</arg0></o:placeOrder>"));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<return[^>]*>([^<]+)</return>").matcher(r[1]);
        assertTrue(m.find(), r[1]);
        return m.group(1);
    }

    @Test
    void theAnswerOfAnAsynchronousRequestGoesToItsReplyAddress() throws Exception {
        String id = placeOrder("book");
        CorrelationRecord record = (CorrelationRecord) table().getEntry(id);
        assertNotNull(record, id);
        assertEquals(replyAddress, record.getReplyEndpoint());

        assertNotNull(container().processCall(answer(id, "shipped")));

        assertEquals(1, received.size(), String.valueOf(received));
        assertTrue(received.get(0).contains(id), received.get(0));
        assertTrue(received.get(0).contains("onResult"), received.get(0));
        assertTrue(received.get(0).contains("shipped"), received.get(0));
        // the entry is used once: a second answer finds none and is dropped
        assertNull(table().getEntry(id));
        assertNull(container().processCall(answer(id, "again")));
        assertEquals(1, received.size(), String.valueOf(received));
    }

    @Test
    void theTableKeepsItsEntriesInItsFileAcrossAStopAndStart() throws Exception {
        String id = placeOrder("pen");
        ICorrelationTable saved = table();
        saved.drop();

        BasicCorrelationTable reloaded = new BasicCorrelationTable();
        Map props = new java.util.HashMap();
        props.put(BasicCorrelationTable.FILE_STORE_LOCATION_KEY,
                  home.resolve("conf/correlation/DefaultCorrelationTable.xml").toString());
        props.put(BasicCorrelationTable.TABLE_READER_WRITER_CLASS_KEY,
                  "com.jalmedex.capeconnect.application.correlation.SimpleXMLTableReaderWriter");
        reloaded.load("DefaultCorrelationTable", props);

        CorrelationRecord record = (CorrelationRecord) reloaded.getEntry(id);
        assertNotNull(record);
        assertEquals(replyAddress, record.getReplyEndpoint());
        assertEquals("onResult", record.getMethodName());
        saved.removeEntry(id);
    }

    @Test
    void aStopStoresEveryTableOfItsManager() throws Exception {
        CorrelationTableParameters[] tables = new CorrelationTableParameters[2];
        for (int i = 0; i < tables.length; i++) {
            Map props = new java.util.HashMap();
            props.put(BasicCorrelationTable.FILE_STORE_LOCATION_KEY, home.resolve("table" + i + ".xml").toString());
            props.put(BasicCorrelationTable.TABLE_READER_WRITER_CLASS_KEY,
                      "com.jalmedex.capeconnect.application.correlation.SimpleXMLTableReaderWriter");
            tables[i] = new CorrelationTableParameters();
            tables[i].setName("table" + i);
            tables[i].setImplementingClass(BasicCorrelationTable.class.getName());
            tables[i].setProperties(props);
        }
        CorrelationTableManagerParameters params = new CorrelationTableManagerParameters();
        params.setTableParameters(tables);
        CorrelationTableManager manager = new CorrelationTableManager("Tables");
        manager.start(registry, params);
        manager.stop();
        assertTrue(Files.exists(home.resolve("table0.xml")) && Files.exists(home.resolve("table1.xml")));
    }

    @Test
    void anAnswerOnTheAsynchronousInvokerGoesThroughTheAsynchTransportToItsReplyAddress() throws Exception {
        String id = placeOrder("lamp");
        facade.answer(id, "packed");
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, received.size(), String.valueOf(received));
        assertTrue(received.get(0).contains(id) && received.get(0).contains("packed"), received.get(0));
        assertNull(table().getEntry(id));
    }
}
