package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.schema.types.formatter.Base64Formatter;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Parses a WWW-Authenticate challenge and writes the matching Authorization header. The challenge
 * fields stay null until a parsed challenge supplies them.
 */
public class HttpAuthenticationProcessor {
    private static final Logger logger = LogControl.getLogger(
            (HttpAuthenticationProcessor.httpAuthenticationProcessorClass == null)
            ? (HttpAuthenticationProcessor.httpAuthenticationProcessorClass = classForName("com.jalmedex.capeconnect.transport.http.client.HttpAuthenticationProcessor"))
            : HttpAuthenticationProcessor.httpAuthenticationProcessorClass
    );

    private static final String AUTH_TYPE_BASIC = "Basic";
    private static final String AUTH_TYPE_DIGEST = "Digest";
    
    private static final String HTTP_AUTH_HEADER_KEY = "Authorization";
    /**
     * Header names match only in this exact spelling or all lower case; other casings are not
     * seen.
     */
    private static final String HTTP_AUTH_HEADER_KEY_LOWERCASE = HTTP_AUTH_HEADER_KEY.toLowerCase();
    
    private static final String HTTP_AUTH_REQUIRED_HEADER_KEY = "WWW-Authenticate";
    private static final String HTTP_AUTH_REQUIRED_HEADER_KEY_LOWERCASE = HTTP_AUTH_REQUIRED_HEADER_KEY.toLowerCase();
    
    private static final char SPACE = ' ';
    private static final char QUOTE = '"';
    private static final char EQUALS = '=';

    private final Base64Formatter base64Formatter = new Base64Formatter();    

    // "type" field value from authentication challenge header
    private String challengeType;
    
    // "realm" field value from authentication challenge header
    private String challengeRealm;
    
    // "nonce" field value from authentication challenge header
    private String challengeNonce;
    
    
    
    /**
     * Default constructor
     */
    public HttpAuthenticationProcessor() {
    }
    

    public String getChallengeType() {
        return challengeType;
    }



    public String getChallengeRealm() {
        return challengeRealm;
    }



    public String getChallengeNonce() {
        return challengeNonce;
    }



    /**
     * Read authentication challenge data and headers contained within the
     * passed in CCHeaders object for later use by this processor
     */
    public void readAuthnChallengeDetails(CCMessageHeaders aCCHeaders)
    throws TransportException  {
        
        // Debug logging of all headers
        if(logger.isDebugEnabled()) {
            Iterator i = aCCHeaders.nameIterator();
            while(i.hasNext()) {
                String _name = (String)i.next();
                logger.debug("HTTP headers:" + _name + "=" + aCCHeaders.getHeader(_name));
            }
        }
        
        // Extract authentication challenge headers for use
        // by prepareAuthnResponse()
        parseAuthnChallengeData(aCCHeaders);
    }



    /**
     * Create and add response to HTTP authentication challenge into
     * the CCMessageHeaders object - 
     * - for use when sending back HTTP authentication request
     * @return CCMessageHeaders new headers containing authentication
     * @exception TransportException
     */    
    public CCMessageHeaders prepareAuthnResponse(String userData, CCMessageHeaders headers)
    throws TransportException {
        
        // Create authentication response header data according to
        // the type of authentication required
        if(AUTH_TYPE_BASIC.equals(challengeType)) {
            // The type match is case-sensitive, so "basic" falls through to the unknown-type
            // exception. So does a null type when no challenge was parsed.
            return addBasicAuthnResponseHeader(userData, headers);
        }
        if(AUTH_TYPE_DIGEST.equals(challengeType)) {
            return addDigestAuthnResponseHeader(userData, headers);
        }
    
        // Ooops - UNKNOWN auth type
        throw new TransportException(
                "ERROR_SECURITY_AUTH : Unknown HTTP auth type: "+challengeType);
    }
    
    /**
     * Create and return HTTP BASIC authentication response header
     * according to content of authentication challenge (stored in
     * member level fields)
     */
    protected CCMessageHeaders addBasicAuthnResponseHeader(String userData, CCMessageHeaders headers)
    throws TransportException {
        // userData is the URL user info, normally "user:password". It is turned into bytes with
        // the platform default charset.
        String base64EncodedString = base64Formatter.format(userData.getBytes());
        
        if(logger.isDebugEnabled()) {
            // The credential is masked so it never reaches the log.
            logger.debug("Encoded user data = [****]");
        }
        // SPACE is a char appended to a String, so this yields "Basic " followed by the encoded
        // text. The given headers object is changed and returned.
        headers.setHeader(HTTP_AUTH_HEADER_KEY, AUTH_TYPE_BASIC + SPACE + base64EncodedString);

        if(logger.isDebugEnabled()) {
            logger.debug("added header "+HTTP_AUTH_HEADER_KEY);
        }

        return headers;
    }
    
    /**
     * Create and return HTTP DIGEST authentication response header
     * obtained using passed in userData according to content of
     * current authentication challenge (stored in member level fields)
     */
    protected CCMessageHeaders addDigestAuthnResponseHeader(String userData, CCMessageHeaders headers)
    throws TransportException {
        // TODO: Write this method for digest auth
        throw new RuntimeException("HTTP Digest Authentication is not yet supported");
    }
    
    
    /**
     * Extract authentication challenge data and headers required by this processor
     */
    void parseAuthnChallengeData(CCMessageHeaders headers) {
        // Every matching header is parsed in turn. A later one overwrites the fields it sets and
        // leaves the others from earlier ones.
        Iterator i = headers.nameIterator();
        while(i.hasNext()) {
            String key = (String)i.next();
            if(HTTP_AUTH_REQUIRED_HEADER_KEY.equals(key)
            || HTTP_AUTH_REQUIRED_HEADER_KEY_LOWERCASE.equals(key)) {
                String challengeData = headers.getHeader(key);
                // First token here is the type - followed by a space
                int pos = challengeData.indexOf(SPACE);
                // With no space, or a leading space, nothing is parsed, so a bare "Basic" leaves
                // challengeType null.
                if(pos > 0) {
                    challengeType = challengeData.substring(0, pos);
                    
                    // Following data is stored in NVP fields separated by "," or space or CR or LF
                    // e.g. realm="Rivendell"<CR>Nonce="ABDCSAG"
                    StringTokenizer tokenizer = new StringTokenizer(challengeData.substring(pos+1), "\n\r ,", true);
                    while(tokenizer.hasMoreTokens()) {
                        String tok = tokenizer.nextToken().trim();
                        // A quoted value keeps its separators up to the closing quote
                        if(tok.indexOf(EQUALS) >= 0 && tok.indexOf(QUOTE) == tok.indexOf(EQUALS) + 1) {
                            while(tok.indexOf(QUOTE, tok.indexOf(EQUALS) + 2) < 0 && tokenizer.hasMoreTokens()) {
                                tok += tokenizer.nextToken();
                            }
                        }
                        if(tok.length() < 0) {
                            continue;
                        }
                        
                        // Split at the first '=', so nonce="ab==" gives name nonce and value ab==
                        // after quote removal.
                        pos = tok.indexOf(EQUALS);
                        // Tokens without a name=value pair are skipped
                        if(pos < 0) {
                            continue;
                        }
                        String name = tok.substring(0, pos);
                        String value = tok.substring(pos+1);
                        // One quote is removed from each end independently; inner quotes stay.
                        if(value.length() > 0 && value.charAt(0) == QUOTE) {
                            value = value.substring(1);
                        }
                        int len = value.length();
                        if(len > 0 && value.charAt(len - 1) == QUOTE) {
                            value = value.substring(0, len - 1);
                        }
                        
                        // Field names match case-sensitively, so Realm or NONCE are ignored.
                        if("realm".equals(name)) {
                            challengeRealm = value;
                        }
                        else if("nonce".equals(name)) {
                            challengeNonce = value;
                        }
                        else {
                            if(logger.isDebugEnabled()) {
                                logger.debug("Ignoring field in challenge data: name=["+name+"] value=["+value+"]");
                            }
                        }
                    }
                }

                if(logger.isDebugEnabled()) {
                    logger.debug("HTTP headers: Parsed data key=[" + key + "] value=[" + headers.getHeader(key) + "]" +
                                " - Got challengeType=[" + challengeType + "] challengeRealm=[" + challengeRealm + "] challengeNonce=[" + challengeNonce +"]");
                }
            }
        }
    }
    
    static Class httpAuthenticationProcessorClass;

    /**
     * Static initializers cannot throw checked exceptions, so a missing class becomes
     * NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
