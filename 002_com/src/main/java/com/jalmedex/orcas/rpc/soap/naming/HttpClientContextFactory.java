package com.jalmedex.orcas.rpc.soap.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Context factory class for the client side. Only the provider url is
 * needed to set up this factory.
 *
 */
public class HttpClientContextFactory implements InitialContextFactory {

    private static final boolean verbose = false;

    public HttpClientContextFactory() {
    }

    public Context getInitialContext(Hashtable props)
    throws javax.naming.NamingException {
        return createClientContext(props);
    }

    /**
     * The provider URL is set before init() so it is in place when init runs.
     */
    protected Context createClientContext( Hashtable props )
        throws NamingException {

        HttpClientContext ctx = new HttpClientContext();

        String providerUrl;

        // Attempt to get the provider URL, and if we have it then
        // set up the client context. Otherwise context creation fails.
        providerUrl = (String)props.get(Context.PROVIDER_URL);
        // Without Context.PROVIDER_URL no context is created; a present value must be a String or
        // the cast above fails.
        if( (providerUrl == null)) {
            throw new NamingException( "no naming provider url available" );
        }
        
        ctx.setNamingProviderUrl(providerUrl);
        ctx.init();

        return ctx;
    }
}
