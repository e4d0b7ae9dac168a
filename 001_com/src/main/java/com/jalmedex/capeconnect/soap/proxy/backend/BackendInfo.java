package com.jalmedex.capeconnect.soap.proxy.backend;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.MandatoryHeaderChecker;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.DefaultPropertySupport;
import com.jalmedex.utils.api.IDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.handler.Handler;

/**
 * A bag of a all the plugins that need to be called when doing
 * a client-side invocation.
 *
 */
public class BackendInfo extends DefaultPropertySupport implements IDisposable {
    /**
     * The endpoint.
     */
    private Endpoint endpoint;

    /**
     * The endpoint URL.
     */
    private String endpointString;

    /**
     * The soap decoder/encoder.
     */
    private SoapDecoderEncoder soapDecoderEncoder;

    /**
     * The soap parser/writer.
     */
    private SoapParserWriter soapParserWriter;

    /**
     * The application context.
     */
    private ApplicationContext appCtx;

    /**
     * The transport.
     */
    private ClientTransport transport;

    /**
     * The authenticator.
     */
    private Authenticator authenticator;

    /**
     * Used to remove headers if they're not needed elsewhere.
     */
    private MandatoryHeaderChecker mandatoryHeaderChecker;

    /**
     * Default SOAP interceptors, loaded if available.
     */
    private static final String[] DEFAULT_INTERCEPTORS = {
        "com.jalmedex.ws.addressing.runtime.handlers.ClientSOAPAddressingHandler",
        "com.jalmedex.ws.security.soap.ClientSecurityHandler",
    };

    /**
     * Used to fill in the soapInterceptors array.
     */
    private static final Handler[] GLOBAL_HANDLERS;
    static {
        // Each default interceptor is created on its own; any that cannot be created is skipped,
        // so GLOBAL_HANDLERS may hold fewer entries or none.
        List handlers = new ArrayList();
        for (int i = 0; i < DEFAULT_INTERCEPTORS.length; i++) {
            try {
                handlers.add(ClassUtils.createInstance(DEFAULT_INTERCEPTORS[i]));
            }
            catch (Throwable t) {
                // assume can't be instanciated; explore the next handler name
                continue;
            }
        }
        GLOBAL_HANDLERS = (Handler[]) handlers.toArray(new Handler[handlers.size()]);
    }

    /**
     * The SOAP interceptors.
     */
    private Handler[] soapInterceptors = GLOBAL_HANDLERS;

    /**
     * Constructor for loose-wired use; registers the global handlers with a
     * new mandatory header checker.
     */
    public BackendInfo() {
        // Only this constructor builds a checker and registers the global handlers with it. The
        // other constructor uses the given checker and registers nothing.
        mandatoryHeaderChecker = new MandatoryHeaderChecker();
        for (int i = 0; i < GLOBAL_HANDLERS.length; i++) {
            mandatoryHeaderChecker.addInterceptor(GLOBAL_HANDLERS[i]);
        }
    }

    /**
     * Constructor for tight-wired use.
     * @param endpoint The endpoint.
     * @param soapDecoderEncoder The soap decoder/encoder.
     * @param soapParserWriter The soap parser/writer.
     * @param authenticator The authenticator.
     */
    public BackendInfo(Endpoint endpoint, SoapDecoderEncoder soapDecoderEncoder,
    SoapParserWriter soapParserWriter, ApplicationContext appCtx, ClientTransport transport,
    Authenticator authenticator, MandatoryHeaderChecker mandatoryHeaderChecker) {
        // endpointString is not derived from endpoint here, so it stays null until set.
        this.endpoint = endpoint;
        this.soapDecoderEncoder = soapDecoderEncoder;
        this.soapParserWriter = soapParserWriter;
        this.appCtx = appCtx;
        this.authenticator = authenticator;
        this.mandatoryHeaderChecker = mandatoryHeaderChecker;
        this.transport = transport;
    }

    /**
     * Returns the endpoint; might be lazily created.
     * @return The endpoint; won't return null.
     * @throws TransportException If the endpoint wasn't found.
     */
    synchronized public Endpoint getEndpoint() throws TransportException {
        // Built on first use from the URL. Synchronized, so concurrent callers share one instance.
        if (endpoint == null) {
            endpoint = EndpointFactory.create(getEndpointString());
        }
        return endpoint;
    }

    /**
     * Sets the endpoint.
     * @param endpoint The endpoint; might be null.
     */
    public void setEndpoint(Endpoint endpoint) {
        // setEndpointString clears the cached endpoint and the transport, so the given endpoint
        // is assigned after it.
        setEndpointString(endpoint == null? null: endpoint.getUri());
        this.endpoint = endpoint;
    }

    /**
     * Returns the endpoint URL; might be null.
     * @return The endpoint URL; might be null.
     */
    public String getEndpointString() {
        return endpointString;
    }

    /**
     * Sets the endpoint URL.
     * @param endpointString The endpoint URL; might be null.
     */
    synchronized public void setEndpointString(String endpointString) {
        // Changing the URL drops the cached endpoint and disposes the transport, so both are
        // rebuilt for the new URL on next use.
        this.endpointString = endpointString;
        this.endpoint = null;
        dispose();
    }

    /**
     * Returns the soap decoder/encoder; might be null.
     * @return The soap decoder/encoder; might be null.
     */
    public SoapDecoderEncoder getSoapDecoderEncoder() {
        return soapDecoderEncoder;
    }

    /**
     * Sets the soap decoder/encoder.
     * @param soapDecoderEncoder The soap decoder/encoder; might be null.
     */
    public void setSoapDecoderEncoder(SoapDecoderEncoder soapDecoderEncoder) {
        this.soapDecoderEncoder = soapDecoderEncoder;
    }

    /**
     * Returns the soap parser/writer; might be null.
     * @return The soap parser/writer; might be null.
     */
    public SoapParserWriter getSoapParserWriter() {
        return soapParserWriter;
    }

    /**
     * Sets the soap parser/writer.
     * @param soapParserWriter The soap parser/writer; might be null.
     */
    public void setSoapParserWriter(SoapParserWriter soapParserWriter) {
        this.soapParserWriter = soapParserWriter;
    }

    /**
     * Returns the application context.
     *
     * @return The application context; might be null.
     */
   public ApplicationContext getAppCtx() {
        return appCtx;
    }

    /**
     * Sets the application context.
     * @param appCtx The application context.
     */
    public void setAppCtx(ApplicationContext appCtx) {
        this.appCtx = appCtx;
    }

    /**
     * Returns the transport.
     * @return The transport.
     * @throws TransportException If the transport wasn't found.
     */
    synchronized public ClientTransport getTransport() throws TransportException {
        // The transport comes from the endpoint on first use; appCtx must be non-null by then.
        if (transport == null) {
            transport = getEndpoint().getClientTransport();
            Map configData = transport.getConfigData();
            if (configData == null) {
                transport.setConfigData(appCtx.getInitParams());
            }
            else {
                // The transport's own map is copied, not changed. Init params win on shared keys:
                // {timeout=10} merged with {timeout=30} gives timeout=30.
                configData = new HashMap(configData);
                configData.putAll(appCtx.getInitParams());
                transport.setConfigData(configData);
            }
        }
        return transport;
    }

    /**
     * Sets the transport.
     * @param transport The transport.
     */
    public void setTransport(ClientTransport transport) {
        this.transport = transport;
    }

    /**
     * Returns the authenticator.
     * @return The authenticator; might be null.
     */
    public Authenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * Sets the authenticator.
     * @param authenticator The authenticator; might be null.
     */
    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * Returns a mandatory header checker that has interceptors for all
     * soapInterceptors... one day.
     *
     * @return The mandatory header checker.
     */
    public MandatoryHeaderChecker getMandatoryHeaderChecker() {
        return mandatoryHeaderChecker;
    }

    /**
     * Sets the mandatory header checker.
     * @param mandatoryHeaderChecker The mandatory header checker; might be null.
     */
    public void setMandatoryHeaderChecker(MandatoryHeaderChecker mandatoryHeaderChecker) {
        this.mandatoryHeaderChecker = mandatoryHeaderChecker;
    }

    /**
     * Returns the SOAP interceptors - might be the ones designated by the
     * user, or by default, they're the globals.
     * @return The SOAP interceptors; might be empty, but not null.
     */
    public Handler[] getSoapInterceptors() {
        return soapInterceptors;
    }

    /**
     * Adds a soap interceptor to this backend info.
     *
     * @param soapInterceptor The soap interceptor; null is ignored.
     */
    public void addSoapInterceptor(Handler soapInterceptor) {
        if (null == soapInterceptor) {
            return;
        }
        // Until the first add, soapInterceptors is the shared GLOBAL_HANDLERS array.
        soapInterceptors = (Handler[])
            ArrayUtils.append(soapInterceptors, soapInterceptor);
        // The interceptor is also registered with the checker, which must be non-null here.
        getMandatoryHeaderChecker().addInterceptor(soapInterceptor);
    }

    /**
     *
     * @see com.jalmedex.utils.api.IDisposable#dispose()
     */
    public void dispose() {
        if (transport != null) {
            // The field is cleared before dispose, so the next getTransport builds a fresh
            // transport rather than returning the disposed one.
            ClientTransport t = this.transport;
            this.transport = null;
            t.dispose();
        }
    }
}
