package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.Base64Binary;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * An HttpAuthenticationProcessor can handle HTTP authentication requests.
 * The class will parse appropriately formatted HTTP headers from server
 * response and add authentication headers to client requests.
 */
public class HttpAuthenticationProcessor
{
    private static final Logger logger =
        LogControl.getLogger(HttpAuthenticationProcessor.class);

    private   static final String  HTTP_AUTH_REQUIRED_HEADER_KEY =
        "WWW-Authenticate";

    /**
     * Only these two spellings are matched by parseAuthnChallengeData; other mixed-case header
     * names are not recognised.
     */
    private   static final String  HTTP_AUTH_REQUIRED_HEADER_KEY_LOWERCASE =
        HTTP_AUTH_REQUIRED_HEADER_KEY.toLowerCase();

    private   static final char SPACE = ' ';
    private   static final char QUOTE = '"';
    private   static final char EQUALS = '=';

    private static final SimpleJavaType base64Formatter;

    /**
     * These fields are only assigned when a value is present, so a later challenge that omits one
     * keeps the earlier value.
     */
    private String challengeType;
    private String challengeRealm;
    private String challengeNonce;

    /**
     * Initialize the static stuff
     */
    static {
        // If the Base64 type cannot be obtained, class loading fails with an InternalError rather
        // than leaving base64Formatter unset.
        try {
            JavaTypeFactory factory = JavaTypeFactory.getSystemInstance();
            base64Formatter = (SimpleJavaType)
                factory.getJavaType(Base64Binary.class);
        } catch (Exception e) {
            throw new InternalError("failed to initialize HttpBasicAuthenticator: " + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Construct an HTTP authentication object
     */
    public HttpAuthenticationProcessor() {
    }

    /**
     * Name of the authentication challenge (e.g. Basic or Digest)
     */
    public String getChallengeType() {
        return challengeType;
    }

    /**
     * Authentication challenge realm text
     */
    public String getChallengeRealm() {
        return challengeRealm;
    }

    /**
     * Authentication challenge 'nonce' data (only applies to Digest challenge)
     */
    public String getChallengeNonce() {
        return challengeNonce;
    }

    /**
     * Read the authentication challenge data from the received HTTP response
     * headers.
     * @param aCCHeaders message headers from server
     */
    public void readAuthnChallengeDetails (CCMessageHeaders aCCHeaders)
        throws TransportException
    {
        if (logger.isDebugEnabled()) {
            Iterator i = aCCHeaders.nameIterator();

            while (i.hasNext()) {
                String name = (String) i.next();
                logger.debug("HTTP headers:" + name + "=" + aCCHeaders.getHeader(name));
            }
        }

        parseAuthnChallengeData(aCCHeaders);
    }

    /**
     * Add the HTTP response headers to the CCMessage.  This will fill in the
     * correct response format for the authentication type (derived from the
     * headers calculated during readAuthnChallengeDetails()).
     * @param userData the authentication data in the form 'username:password'
     * @param headers the outgoing headers onto which we will add the response
     */
    public CCMessageHeaders prepareAuthnResponse(String userData, CCMessageHeaders headers)
        throws TransportException
    {
        // The scheme match ignores case, as HTTP allows. A null challengeType, meaning no
        // challenge was parsed, reaches the exception below.
        if("Basic".equalsIgnoreCase(challengeType)) {
            return addBasicAuthnResponseHeader(userData, headers);
        }
        else if("Digest".equalsIgnoreCase(challengeType)) {
            return addDigestAuthnResponseHeader(userData, headers);
        }

        throw new TransportException("ERROR_SECURITY_AUTH : Unknown HTTP auth type: " + challengeType);

    }

    /**
     * Add an entry to the outgoing message headers to encode an HTTP basic
     * authentication request.
     *
     * @param userData the user name and password in format "username:password"
     * @param headers HTTP headers to receive basic auth data
     */
    protected CCMessageHeaders addBasicAuthnResponseHeader(
            String userData, CCMessageHeaders headers)
        throws TransportException
    {
        // On an encoding failure this returns null instead of the headers, so callers must handle
        // null.
        try {
            // getBytes() uses the platform default charset, so non-ASCII credentials encode
            // differently across platforms.
            byte[] data = userData.getBytes();

            // Base64 of the raw bytes, e.g. "user:pass" gives "dXNlcjpwYXNz", sent as "Basic
            // dXNlcjpwYXNz".
            String encodedUserData = base64Formatter.asString(data);

            if (logger.isDebugEnabled()) {
                logger.debug("Encoded user data = [****}");
            }

            headers.setHeader("Authorization",
                                "Basic "+encodedUserData);

            if (logger.isDebugEnabled()) {
                logger.debug("added header Authorization");
            }
        } catch (TypesException e) {
            //do nothing here, return null
            return null;
        }

        return headers;
    }

    /**
     * Add an entry to the outgoing message headers to encode an HTTP digest
     * authentication request.
     *
     * @param userData the user name and password in format "username:password"
     * @param headers HTTP headers to receive digest auth data
     */
    protected CCMessageHeaders addDigestAuthnResponseHeader(
            String userData, CCMessageHeaders headers)
        throws TransportException
    {
        throw new RuntimeException(
                "HTTP Digest Authentication is not yet supported");
    }

    /**
     * Collect the authentication challenge data from the HTTP response header.
     */
    void parseAuthnChallengeData(CCMessageHeaders headers) {

        // find the authentication challenge data by searching the HTTP headers

        Iterator i = headers.nameIterator();

        // Every matching header is parsed, and a later one overwrites fields set by an earlier
        // one.
        while(i.hasNext()) {
            String key = (String) i.next();

            // match both the canonical and the lower case header name
            if (HTTP_AUTH_REQUIRED_HEADER_KEY.equals(key) ||
                    HTTP_AUTH_REQUIRED_HEADER_KEY_LOWERCASE.equals(key)) {

                String challengeData = headers.getHeader(key);

                // extract the challenge type (e.g. Basic or Digest)

                int pos = challengeData.indexOf(SPACE);
                // A scheme is required before the first space. With no space, or a leading space,
                // all fields keep their previous values.
                if (pos > 0) {

                    this.challengeType = challengeData.substring(0,pos);

                    // Delimiters are returned as tokens so that a quoted value containing spaces
                    // or commas, e.g. realm="My Realm", is rejoined before it is parsed.
                    StringTokenizer tokenizer=new StringTokenizer(
                        challengeData.substring(pos+1),
                        "\n\r ,", true);

                    while(tokenizer.hasMoreTokens()) {
                        String tok = tokenizer.nextToken();
                        while(hasOpenQuote(tok) && tokenizer.hasMoreTokens()) {
                            tok += tokenizer.nextToken();
                        }
                        tok = tok.trim();

                        if(tok.length() == 0) {
                            continue;
                        }
                        // Tokens without '=' are skipped, as are empty tokens above.
                        pos = tok.indexOf(EQUALS);
                        if(pos < 0) {
                            continue;
                        }

                        String name = tok.substring(0, pos);
                        String value = tok.substring(pos+1);

                        // At most one quote is removed from each end, and each end is checked
                        // independently.
                        if(value.length() > 0 && value.charAt(0) == QUOTE) {
                            value = value.substring(1);
                        }

                        int len = value.length();
                        if(len > 0 && value.charAt(len-1) == QUOTE) {
                            value = value.substring(0, len-1);
                        }

                        // Field names are compared case-sensitively; "Realm" would only be logged.
                        if("realm".equals(name)) {
                            this.challengeRealm = value;
                        }
                        else if("nonce".equals(name)) {
                            this.challengeNonce = value;
                        }
                        else {
                            if(logger.isDebugEnabled()) {
                                logger.debug("Ignoring field in challenge data: name=["+name+"] value=["+value+"]");
                            }
                        }
                    } // end handling challenge data fields
                }

                if(logger.isDebugEnabled()) {
                    logger.debug("HTTP headers: Parsed data key=["+key+"] value=[" +
                            headers.getHeader(key) + "]" +
                            " - Got challengeType=["+challengeType+"]" +
                            " challengeRealm=["+challengeRealm+"]" +
                            " challengeNonce=["+challengeNonce+"]");
                }

            } // end key==HTTP_AUTH....
        } // end while(i.hasNext())
    }

    private static boolean hasOpenQuote(String s) {
        int count = 0;
        for (int k = 0; k < s.length(); k++) {
            if (s.charAt(k) == QUOTE) {
                count++;
            }
        }
        return count % 2 != 0;
    }
}
