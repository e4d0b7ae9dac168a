/*
 * Tomcat request interceptor that authenticates requests against CapeConnect credentials. Only
 * authenticate does real work: it pulls the username and password out of the request, resolves the
 * caller's address, and asks a lazily fetched CCAuthenticate instance to verify them. On success
 * it stamps the user, principal and auth type onto the request. Every other hook only logs when
 * debug is positive and returns 0.
 */
package com.jalmedex.capeconnect.security.tomcat.interceptor;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.security.ccauthenticate.CCAuthenticate;
import com.jalmedex.utils.assertion.Assert;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

import org.apache.tomcat.core.Context;
import org.apache.tomcat.core.ContextManager;
import org.apache.tomcat.core.Request;
import org.apache.tomcat.core.RequestInterceptor;
import org.apache.tomcat.core.Response;
import org.apache.tomcat.util.SecurityTools;
import org.apache.tomcat.util.SimplePrincipal;

/**
 * This is a CapeConnect implementation of a Tomcat RequestInterceptor.
 *
 */
public class CCAuthRequestInterceptor  implements RequestInterceptor {
    /**
     * One logger shared by all instances; setDebug switches its debug output on.
     */
    private static final Logger logger = LogControl.getLogger(CCAuthRequestInterceptor.class);


    /*
     *   Whether the HTTP authentication is to be checked.
     *
     */
    private static final boolean performAuthenticationCheck = true;


    /*
     *  Whether the remote address of the initial network connection
     * is used for the authentication.
     */
    private static final boolean useRemoteAddress = true;

    /**
     * ContextManager instance (used for obtaining security related components)
     */
    private ContextManager cm;

    /**
     * RequestInterceptor Methods
     */
    private String methods[] = {};

    /**
     * Debug level
     */
    private int debug = 0;

    /*
     * CapeConnect Authentication Manager
     */
    private CCAuthenticate ccAuthManager;

    public CCAuthRequestInterceptor() {
    }

    /**
     * Logs when either the old or the new level is positive, so lowering the level from positive
     * to zero is still logged.
     */
    public void setDebug( int d ) {
        if ( debug > 0 || d > 0 )
            logger.info("setDebug=" + d);
        debug = d;        
        if ( debug > 0 ) {
            logger.setDebugEnabled( true );
        } 
    }
    
    /**
     * The manager passed in is kept in the cm field.
     */
    public void setContextManager( ContextManager cm ) {
        if ( debug > 0 )
            logger.debug( "setContextManager cm=" + cm );
        this.cm = cm;
    }
    
    /**
     * Logs only and returns 0; no mapping is done here.
     */
    public int contextMap( Request request ) {
        if ( debug > 0 )
            logger.debug( "contextMap request=" + request );
        return 0;
    }
    
    public int requestMap( Request request ) {
        if ( debug > 0 )
            logger.debug( "requestMap request=" + request );
        return 0;
    }

    /**
     * Authenticate the given Request.
     */
    public int authenticate( Request request, Response response ) {
        if ( debug > 0 )
            logger.debug( "authenticate request=" + request +
                          " response=" + response +
                          " principal=" + request.getUserPrincipal());

        // SecurityTools.credentials fills this table under the keys "username" and "password". If
        // the request carries none, user stays null and the authentication step below is skipped.
        Hashtable cred = new Hashtable();        
        // Retrieve credential
        SecurityTools.credentials( request, cred);
        String user = (String) cred.get("username");
        String password = (String) cred.get("password");
        
        InetAddress remoteAddress = null;
        // Use the remote address of the request.
        try {
            // If the address cannot be resolved, the warning is logged and remoteAddress stays
            // null. That null is then handed to CCAuthenticate.authenticate rather than stopping
            // the request.
            remoteAddress = InetAddress.getByName(request.getRemoteAddr());
        } 
        catch (UnknownHostException uhe ) {
            logger.warning( "Cannot get remote IP address - ignoring",  uhe );
        }
        
        final Context ctx = request.getContext();
        if ( debug > 0 )
            logger.debug( "Verify user=" + user +
                          " remoteAddress=" + remoteAddress +
                          " authMethod=" + (ctx == null ? "null" : ctx.getAuthMethod()) );
        
        // Requests without a username pass through with no principal set. 0 is returned whether or
        // not authentication succeeded, so a failed check only leaves the request without a remote
        // user.
        if (user != null) {
            final CCAuthenticate cca = getCCAuthManager();
            // The password may be null if only a username was found.
            boolean authenticated = cca.authenticate( user, password, remoteAddress );
            
            if ( debug > 0 )
                logger.debug( "user=" + user +
                              " remoteAddress=" + remoteAddress +
                              " authMethod=" + (ctx == null ? "null" : ctx.getAuthMethod()) +
                              " authenticated=" + authenticated);
            
            if ( authenticated ) {
                // Remote user, principal and auth type are set together, so later code sees a
                // consistent identity. The auth type comes from the request's context.
                request.setRemoteUser( user );
                request.setUserPrincipal( new SimplePrincipal( user ));
                request.setAuthType( ctx.getAuthMethod() );
            }
        }
        
        return 0;  
    }
    
    /**
     * Logs only. The required roles are not compared with the principal here, and 0 is returned.
     */
    public int authorize( Request request, Response response, String reqRoles[] ) {
        if ( debug > 0 )
            logger.debug("authorize request=" + request +
                         " response=" + response +
                         " roles=" + reqRoles + 
                         " principal=" + request.getUserPrincipal());
        return 0;
    }
    
    public int preService( Request request, Response response ) {
        if ( debug > 0 )
            logger.debug("preService  request=" + request +
                         " response=" + response );
        return 0;
    }
    
    public int newSessionRequest( Request request, Response response ) {
        if ( debug > 0 )
            logger.debug("newSessionRequest  request=" + request +
                         " response=" + response );
        return 0;
    }
 
    
    public int beforeBody( Request request, Response response ) {
        if ( debug > 0 )
            logger.debug("beforeBody  request=" + request +
                         " response=" + response );
        return 0;
    }
    
    public int beforeCommit( Request request, Response response ) {
        if ( debug > 0 )
            logger.debug("beforeCommit  request=" + request +
                         " response=" + response );
        return 0;
    }
    
    public int afterBody( Request request, Response response ) {
        if ( debug > 0 )
            logger.debug("afterBody  request=" + request +
                         " response=" + response );
        return 0;
    }
    
    public int postService( Request request, Response response ) {
        if ( debug > 0 )
            logger.debug("postService  request=" + request +
                         " response=" + response );
        return 0;
    }
    
    /**
     * Returns the empty methods array set at construction.
     */
    public String[] getMethods() {
        if ( debug > 0 )
            logger.debug( "getMethods" );
        return methods;
    }


    /**
     * Fetches the CCAuthenticate singleton on first use and caches it in ccAuthManager, so later
     * requests reuse the same instance. The postcondition asserts that getInstance returned a
     * non-null instance.
     */
    private CCAuthenticate getCCAuthManager()
    {
        if (ccAuthManager == null) {
            ccAuthManager = CCAuthenticate.getInstance();
            if ( debug > 0 )
                logger.debug( "Got CCAuthenticate instance = "+ccAuthManager );
            Assert.PostCondition( (ccAuthManager != null), "CCAuthenticate instance should be available");
        }
        return ccAuthManager;
    }

}
