package com.jalmedex.soapdirect;

import com.jalmedex.xml.schema.types.formatter.Base64Formatter;

/**
 * A basic-auth dialect of the HTTP+SOAP transport.
 *
 * This transport can be used to send and receive Http SOAP messages to an
 * endpoint, using username/password "basic" auth.
 *
 * There are only a few places where behaviour differs from the 
 * {@link SDSOAPHTTPTransport SDSOAPHTTPTransport} class, so this class
 * extends that.
 */
public class SDHttpBasicAuthTransport extends SDSOAPHTTPTransport {

    private final static String     HTTP_HEADER_AUTH = "Authorization" ;

    private String                  username;
    private String                  password;




    /**
     * Create a transport that uses the given credentials.
     */
    public SDHttpBasicAuthTransport( String username, String password ) {

        this.username = username ;
        this.password = password ;
    }





    /**
     * Send a SOAP Message using this transport.
     * <p>
     * <b>This is a basic requirement of any SDTransportMechanism object.</b> <p>
     *
     * Ensure that the basic-auth header is added to the HTTP Server request.
     */
    public SDMessage send( String targetAddress ,
                           SDUri targetURI,
                           SDMessage message )
                           throws SDTransportFailureException {

        // The header is added before delegating, so the request sent by the parent transport
        // carries it.
        message.addMessageHeader( 
            
            new SDMessageHeader( 
                HTTP_HEADER_AUTH,           // header name
                "Basic " + base64Encode( username + ":" + password ) 
            ));                             //header val

        return super.send( targetAddress,
                           targetURI ,
                           message );
    }




    private static final Base64Formatter base64Formatter =
        new Base64Formatter() ;


    /**
     * This is protected so that a subclass can change how the credentials are encoded.
     */
    protected String base64Encode( String str ) {
        // getBytes() uses the platform default charset, so non-ASCII credentials may encode
        // differently on different platforms.
        return base64Formatter.format( str.getBytes() );
    }


}// end of class SDHttpBasicAuthTransport
