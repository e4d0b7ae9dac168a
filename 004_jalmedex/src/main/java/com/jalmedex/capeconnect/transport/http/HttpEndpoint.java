package com.jalmedex.capeconnect.transport.http;

import com.jalmedex.capeconnect.transport.AbstractEndpoint;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.http.client.SoapHttpTransport;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.net.SSLUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Abstraction for HTTP service endpoints.
 */
public class HttpEndpoint extends AbstractEndpoint {
    
    private static final Logger logger = LogControl.getLogger(HttpEndpoint.class);
    private static final I18NHelper resources = I18NHelper.getInstance(HttpEndpoint.class);

    static {
        // This runs once, when the class loads. A failure to set up SSL is only logged, so
        // endpoints can still be created.
        try {
            SSLUtils.initSSL();
        } catch (Exception exc) {
            logger.warning(resources.msg("httpendpoint.error.initssl"), exc);
        }
    }

    /**
     * The URL to be returned by this endpoint.
     */
    protected URL url;

    public HttpEndpoint(String aUri) {
        super(aUri);
    }

    /**
     * Returns the client transport for this endpoint.
     */
    public ClientTransport getClientTransport() {
        // Each call returns a new transport instance.
        return new SoapHttpTransport();
    }
    
    /**
     * Retrieve the URL object for this endpoint.
     */
    public URL getUrl() throws MalformedURLException {
        // The URL is parsed on the first call and then reused. A malformed URI leaves url null, so
        // every later call throws again.
        if (null==url) {
            url = new URL(getUri());
        }
        return url;
    }
}
