package com.jalmedex.capeconnect.interceptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.transport.EndpointFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.rpc.handler.HandlerInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trusted-endpoint interceptor: a request received on an endpoint listed in the
 * endpoints file runs as the user the file names for it; a request on any other endpoint is left
 * to the credentials check (here switched off) and gets no caller.
 */
class AuthTrustedEndpointInterceptorTest {

    @TempDir
    Path dir;

    AuthTrustedEndpointInterceptor interceptor;

    @AfterEach
    void stop() {
        if (interceptor != null) {
            interceptor.destroy();
        }
        CallContextFactory.setCurrentContext(null);
    }

    @Test
    void aRequestOnATrustedEndpointRunsAsItsUser() throws Exception {
        Path file = dir.resolve("trusted-endpoints.xml");
        Files.write(file, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<CapeConnect xmlns=\"http://www.jalmedex.com/capeconnect/40/trustedendpoints\"><endpoints>"
            + "<trusted><endpoint>http://127.0.0.1:8000/ccx/hello</endpoint><userName>partner</userName></trusted>"
            + "</endpoints></CapeConnect>").getBytes(StandardCharsets.UTF_8));
        Map config = new HashMap();
        config.put("endpoint.file.name", file.toString());
        config.put("authenticate.untrusted.endpoints", "false");
        interceptor = new AuthTrustedEndpointInterceptor();
        interceptor.init(new HandlerInfo(AuthTrustedEndpointInterceptor.class, config, null));

        CallContext trusted = CallContextFactory.createCallContext();
        CallContextFactory.setCurrentContext(trusted);
        trusted.setProperty("_r_e", EndpointFactory.create("http://127.0.0.1:8000/ccx/hello"));
        assertTrue(interceptor.handleRequest(trusted));
        assertEquals("partner", trusted.getCallerPrincipal().getName());

        CallContext other = CallContextFactory.createCallContext();
        CallContextFactory.setCurrentContext(other);
        other.setProperty("_r_e", EndpointFactory.create("http://127.0.0.1:8000/ccx/other"));
        assertTrue(interceptor.handleRequest(other));
        assertNull(other.getCallerPrincipal());
    }
}
