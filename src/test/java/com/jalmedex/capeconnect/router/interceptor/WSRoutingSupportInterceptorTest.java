package com.jalmedex.capeconnect.router.interceptor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.impl.CallContextImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The WS-Routing support interceptor, on the sample service's context in the sample home. */
class WSRoutingSupportInterceptorTest {

    @TempDir
    Path home;

    @Test
    void aSetupThatFindsNoTransportEndpointFailsAgainOnTheNextRequest() throws Exception {
        TestServerHome server = new TestServerHome(home, "", null);
        try {
            Files.createDirectories(home.resolve("pub/schemas"));
            Files.copy(TestServerHome.SAMPLE_HOME.resolve("pub/schemas/wsrouting.xsd"), home.resolve("pub/schemas/wsrouting.xsd"));
            ServerApplicationContext hello = server.container().getServerApplicationContext("hello");
            // an application that no transport serves
            Object app = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServerApplicationContext.class},
                (p, m, a) -> m.getName().equals("getApplicationName") ? "unserved" : m.invoke(hello, a));
            Map cfg = new HashMap();
            cfg.put("wsr.header.element.ns", "http://schemas.xmlsoap.org/rp");
            cfg.put("wsr.header.element", "path");
            cfg.put("wsr.request.response.intermediary", "false");
            WSRoutingSupportInterceptor wsr = new WSRoutingSupportInterceptor();
            wsr.init(new HandlerInfo(WSRoutingSupportInterceptor.class, cfg, null));
            CallContextImpl request = new CallContextImpl();
            request.setProperty("_a_c_", app);
            for (int i = 0; i < 2; i++) {
                JAXRPCException e = assertThrows(JAXRPCException.class, () -> wsr.handleRequest(request));
                assertTrue(e.getMessage().contains("transport endpoints"), e.getMessage());
            }
        } finally {
            server.stop();
        }
    }
}
