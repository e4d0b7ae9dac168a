package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.TransportHandler;

import java.util.Map;

import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.SecurityHandler;

/**
 * For tests of other packages: the work HttpListener.init does after its licence check (the
 * Jetty server, its context and the handler chain), on loopback.
 */
public final class LoopbackHttp
{
    private LoopbackHttp()
    {
    }

    public static HttpServer start(TransportHandler handler, Map props) throws Exception
    {
        HttpListenerConfig cfg = new HttpListenerConfig(props);
        SocketListener listener = JettyUtils.createSocketListener(cfg);
        listener.setHost("127.0.0.1");
        HttpServer http = new HttpServer();
        http.addListener(listener);
        HttpContext ctx = http.getContext(null, cfg.getContextPath());
        ctx.addHandler(new SecurityHandler());
        ctx.addHandler(new CapeConnectHandler(handler, props));
        http.start();
        return http;
    }
}
