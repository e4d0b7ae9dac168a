package com.jalmedex.utils.net;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * some generic helper functions
 *
 *
 */
public class NetUtils {
    static final Logger logger = LogControl.getLogger( NetUtils.class );

    /**
     * this is used to determine whether an address is this address or not.
     */
    private static final Set localAddresses = new HashSet();
    private static final String hostname;
    
    static {
        // Filled once at class load; lookup failures are logged, not thrown, so class
        // initialization still succeeds.
        hostname = initLocalAddresses( localAddresses );
    }

    /**
     * Disallow instances of this utility class
     */
    private NetUtils() {}

    /**
     * @return whether this inet address is the same as this box!
     */
    public static boolean isLocalAddress( InetAddress inetAddress )
        throws Exception {
        if (logger.isDebugEnabled()){
            logger.debug( "Checking whether InetAddress=[" +
                inetAddress + "] is local" );
        }
        boolean isLocal;
            
        // some special cases, none of which are local
        if (inetAddress == null) {
            isLocal = false;
        } else if (inetAddress.isMulticastAddress()){
            // there isn't an easy way to know if muilticast is to local?
            isLocal = false;
        } else {
            String addr = inetAddress.getHostAddress();
            // The literal address is checked first; getHostName may need a reverse lookup, so it
            // runs only when that check fails.
            isLocal = addr != null && localAddresses.contains( addr );
            if (!isLocal) {
                String name = inetAddress.getHostName();
                isLocal = name != null && localAddresses.contains( name );
            }
        }

        if (logger.isDebugEnabled()){
            logger.debug( "Checked InetAddress=[" +
                inetAddress + "] isLocal=" + isLocal );
        }
        return isLocal;
    }


    /**
     * same as a normal URL constructor, except that it will work out if the
     * spec is a relative file or file spec, so that relative file paths
     * work following the same logical rules as HTML etc
     *
     * @param context the context for resolving the spec, can be <code>null</code>
     *      if absolute URLs are supplied.
     * @param spec the URL spec relative, or not, to the base or context this time.
     * @return the URL instance.
     * @throws MalformedURLException if anything goes wrong
     */
    public static URL getURL(URL context, String spec)
        throws MalformedURLException {

        URL result = null;
        if (context == null) {
            // A null spec throws NullPointerException here.
            int index = spec.indexOf(':');
            // A colon before index 2 means no scheme: none (-1), leading (0), or a drive letter as
            // in c:\x (1), so the spec is taken as a file path; a colon at 2 behind a slash, as in
            // /c:/x, becomes file:/c:/x.
            if (index < 2) {
                // this is a file
                result = new File(spec).toURL();
            } else if (index == 2 && spec.charAt(0) == '/') {
                // this is a file with an absolute path name on unix
                result = new URL("file:" + spec);
            }
        } else if ("file".equals(context.getProtocol())) {
            // Under a file context, Unix or drive-letter absolute paths ignore the context;
            // anything else resolves against it.
            if (spec.length() > 0 && spec.charAt(0) == '/') {
                // nix absolute spec
                context = null;
                result = new File(spec).toURL();
            } else if (spec.length() > 1 && spec.charAt(1) == ':') {
                // dos absolute spec to enforce a filename like
                // a:\whatever'
                context = null;
                result = new File(spec).toURL();
            }
         }

        // Any spec left unresolved, including every spec under a non-file context, goes through
        // the normal URL constructor.
        if (result == null) {
            result = new URL(context, spec);
        }
        return result;
    }

    /**
     *  determine what the base for the supplied URL is.
     *
     *  @param aURL the URL instance
     *  @return the base URL or <code>null</code> if none
     *  @throws MalformedURLException if something goes wrong
     */
    public static final URL getBaseForURL(URL aURL) throws MalformedURLException {
        if ( aURL == null ) {
            return null;
        }
        String urlString = aURL.toExternalForm();
        String baseURI = null;
        int index = urlString.lastIndexOf( '/' );
        if ( index > 0 ) {
            if ( urlString.charAt( index-1 ) != '/' ) {
                baseURI = urlString.substring( 0, index+1 );
            }
        }
        URL baseURL = (baseURI == null) ? null : new URL( baseURI );
        return baseURL;
    }

    /**
     * initialize the list of localAddresses that are local.
     * Returns the hostname of the local machine
     */
    private static final String initLocalAddresses(
            Collection localAddresses) {
        // These two are always present, even when the host lookup below fails.
        localAddresses.add( "localhost" );
        localAddresses.add( "127.0.0.1" );
        String host=null;

        try {
            // Get the name of the this host
            InetAddress localhost = InetAddress.getLocalHost();
            host = localhost.getHostName();
            localAddresses.add( host );

            InetAddress[] locals =InetAddress.getAllByName( host );
            for( int i=0; i<locals.length; i++ ) {
                InetAddress addr = locals[i];
                if (addr.getHostAddress()!=null) {
                    localAddresses.add( addr.getHostAddress() );
                }
                if (addr.getHostName()!=null) {
                    localAddresses.add( addr.getHostName() );
                }
            }
        } catch ( Exception e ) {
            logger.error( "failed to work out local addresses", e );
        }
        
        // Falls back to localhost when the local host name could not be found.
        return host == null ?  "localhost" : host;
    }

    /**
     * returns the name of this host.
     * 
     */
    public static String getHostName() {
        return hostname;
    }
}
