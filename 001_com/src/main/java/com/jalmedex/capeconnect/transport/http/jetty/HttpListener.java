/*
 * Wraps a Jetty HttpServer as a transport listener. init must run before start: it reads the
 * config from the property map, passes the license check and builds the socket listener, records
 * the base endpoint, and mounts a context whose handlers pass requests to the supplied
 * TransportHandler. start and stop go to the server and check isStarted first, and getEndpoint
 * builds per-application addresses from the recorded base.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.ITransportListenerInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.net.InetAddress;
import java.util.Map;

import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.SecurityHandler;

/**
 * HttpListener encapsulates a Jetty HttpServer
 *
 */
public class HttpListener implements TransportListener {

    //Protected Variables
    protected static final I18NHelper resources =
            I18NHelper.getInstance(HttpListener.class);
    //Private Variables
    private final static Logger logger = LogControl.getLogger(HttpListener.class);
    /**
     * Set by init; error messages use it to identify this listener.
     */
    protected String name = "";
    //Properties
    protected String baseEndpoint = "";
    /**
     * Null until init succeeds, so isStarted returns false and start throws until then.
     */
    protected HttpServer jettyHttpServer;

    //Constructors
    public HttpListener() {
    }

    //Public Methods
    public void init(String aName, TransportHandler theHandler, Map props, ClassLoader aClassLoader)
            throws TransportException {
        name = aName;

        HttpListenerConfig _cfg = getConfig(props);

        // The license check runs inside createSocketListener, so on a first init an unlicensed
        // HTTP transport throws before any server is created.
        final SocketListener jettySocketListener = createSocketListener(_cfg);
        this.jettyHttpServer = new HttpServer();
        this.jettyHttpServer.addListener(jettySocketListener);

        // The endpoint uses the context path up to any '*' wildcard
        setEndpoint(_cfg.getContextPath(), _cfg.getPort());
        // Handlers run in the order added, so the SecurityHandler comes before the
        // CapeConnectHandler.
        HttpContext _context = this.jettyHttpServer.getContext(null, _cfg.getContextPath());
        _context.addHandler(new SecurityHandler());
        _context.addHandler(new CapeConnectHandler(theHandler, props));
    }

    protected SocketListener createSocketListener(HttpListenerConfig config)
            throws TransportException {
        if (!LicenseManager.getInstance().isEnabled(FeatureSet.HTTP_TRANSPORT)) {
            throw new TransportException(resources.msg("httplistener.license.invalid"));
        }
        return JettyUtils.createSocketListener(config);
    }

    protected HttpListenerConfig getConfig(Map props) {
        return new HttpListenerConfig(props);
    }

    public String getEndpoint(String appName) {
        return (baseEndpoint.endsWith("/")) ?
                baseEndpoint + appName : baseEndpoint + "/" + appName;
    }

    public String getType() {
        return "http";
    }

    public String getName() {
        return name;
    }

    public boolean isStarted() {
        return (this.jettyHttpServer == null) ? false : this.jettyHttpServer.isStarted();
    }

    public void start() throws TransportException {
        if (this.jettyHttpServer == null) {
            throw new TransportException(resources.msg("httplistener.error.not.initialized", getName()));
        }
        try {
            // Starting a running server is skipped, so a repeated start does nothing.
            if (!isStarted()) {
                this.jettyHttpServer.start();
            }
        } catch (Exception e) {
            throw new TransportException(resources.msg("httplistener.error.starting", getName(), e.getMessage()), e);
        }
    }

    public void stop() throws TransportException {
        try {
            // Stopping an unstarted or uninitialized listener does nothing, because isStarted is
            // false.
            if (isStarted()) {
                this.jettyHttpServer.stop(true);
            }
        } catch (InterruptedException e) {
            throw new TransportException(resources.msg("httplistener.error.stopping", getName(), e.getMessage()), e);
        }
    }

    protected void setEndpoint(String aContextPath, int aPort) {
        try {
            String _hostName = InetAddress.getLocalHost().getHostName();
            String _ctx = aContextPath;
            if (_ctx.indexOf('*') > -1) {
                _ctx = _ctx.substring(0, _ctx.indexOf('*'));
            }
            this.baseEndpoint = getType() + "://" + _hostName + ":" + aPort + _ctx;
        } catch (Exception e) {
            // The failure is only logged, so baseEndpoint keeps its earlier value (initially "")
            // and getEndpoint then returns just "/" plus the app name.
            logger.error("Cannot determine the endpoint of listener " + getName(), e);
        }
    }

    public ITransportListenerInfo getTransportListenerInfo() {
        return null;
    }
}
