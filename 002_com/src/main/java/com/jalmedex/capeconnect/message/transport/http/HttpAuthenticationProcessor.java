package com.jalmedex.capeconnect.message.transport.http;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.transport.HeaderReaderWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.schema.types.formatter.Base64Formatter;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p>The purpose of this class is to handle all kinds of HTTP authentication
 * detection and processing.</p>
 */

public class HttpAuthenticationProcessor {

    private final static Logger logger = LogControl.getLogger(HttpAuthenticationProcessor.class);

    private final static String AUTH_TYPE_BASIC = "Basic";
    private final static String AUTH_TYPE_DIGEST = "Digest";

    private final static String HTTP_AUTH_HEADER_KEY = "Authorization";
    private final static String HTTP_AUTH_HEADER_KEY_LOWERCASE = HTTP_AUTH_HEADER_KEY.toLowerCase();
    private final static String HTTP_AUTH_REQUIRED_HEADER_KEY = "WWW-Authenticate";
    /**
     * The lowercase form also matches contexts filled by Header.readHeaders, which lowercases
     * every name.
     */
    private final static String HTTP_AUTH_REQUIRED_HEADER_KEY_LOWERCASE = HTTP_AUTH_REQUIRED_HEADER_KEY.toLowerCase();
    private final static char SPACE = (char) 32;
    private final static char QUOTE = (char) 34;
    private final static char EQUALS = (char) 61;

    private final Base64Formatter base64Formatter = new Base64Formatter();

    /**
     *
     * <p>The type of the HTTP security challenge.</p>
     * <p>The challengeType field is used when creating a response.</p>
     * <p>Valid challenge types are:</p>
     * <ul>
     * <li>Basic</li>
     * <li>Digest</li>
     * </ul>
     */
    private String challengeType;

    /**
     *
     * <p>The realm of the security challenge.</p>
     * <p>The realm is used in digest challenges.</p>
     */
    private String challengeRealm;

    /**
     *
     * <p>The nonce of the security challenge.</p>
     * <p>The nonce is used in digest challenges.</p>
     */
    private String challengeNonce;

    /**
     * Holds the context last read by readAuthnChallengeDetails; the headers parameter of
     * prepareAuthnResponse shadows it.
     */
    private CCMessageContext headers;

    public String getChallengeType() {

        // Stays null until a challenge header has been parsed; the same holds for realm and nonce.
        return challengeType;
    }

    public String getChallengeRealm() {

        return challengeRealm;
    }

    public String getChallengeNonce() {

        return challengeNonce;
    }

    /**
     *
     * <p>This public interface reads all the headers to find out
     * what type of security mechanism the server supports.</p>
     *
     * @throws IOException
     * @throws CCException
     */
    public void readAuthnChallengeDetails(HeaderReaderWriter headerRW) throws IOException, CCException {

        // The challenge fields are filled only from this context, so prepareAuthnResponse must be
        // called after this method.
        headers = headerRW.getMessageContext();

        // Output the complete set of headers for debugging info:
        if (logger.isDebugEnabled()) {
            Iterator i = headers.nameIterator();
            while (i.hasNext()) {
                String _name = (String) i.next();
                logger.debug("HTTP headers:" + _name + "=" + headers.get(_name));
            }
        }

        // Now get the specific security parameters:
        // Challenge is inside the HTTP_AUTH_REQUIRED_HEADER_KEY header
        parseAuthnChallengeData(headers);
    }

    /**
     *
     * <p>This public interface adds authorization to a message's
     * existing headers to be sent. By this point in time, the type has been
     * parsed by readAuthnChallengeDetails and any other information needed
     * to be able to encode the data is already available as well.</p>
     *
     * @param userData the username:password or equivalent that is
     * used to generate the user's authentication information
     *
     * @param headers the existing message headers to be used in
     * the message prior to sending
     *
     * @return headers the modified set of headers that will be
     * send as part of the message
     *
     * @throws IOException
     * @throws CCException
     */
    public CCMessageContext prepareAuthnResponse(String userData, CCMessageContext headers) throws IOException, CCException {

        // Compared ignoring case, since HTTP allows any casing of the scheme name.
        if (AUTH_TYPE_BASIC.equalsIgnoreCase(challengeType)) {
            return addBasicAuthnResponseHeader(userData, headers);
        } else if (AUTH_TYPE_DIGEST.equalsIgnoreCase(challengeType)) {
            return addDigestAuthnResponseHeader(userData, headers);
        } else {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_AUTH,
                                  "Unknown HTTP auth type: " + challengeType);
        }
    }

     /**
     *
     * <p>This protected interface is used to prepare the response header.</p>
     *
     * @param userData the username:password or equivalent that is
     * used to generate the user's authentication information
     *
     * @param headers the existing message headers to be used in
     * the message prior to sending
     *
     * @return headers the modified set of headers that will be
     * send as part of the message
     *
     * @throws IOException
     * @throws CCException
     */
    protected CCMessageContext addBasicAuthnResponseHeader(String userData, CCMessageContext headers) throws IOException, CCException {

       // getBytes() uses the platform default charset, so non-ASCII user data may encode
       // differently from one platform to another.
       String encodedUserData = base64Formatter.format(userData.getBytes());
       if (logger.isDebugEnabled()) {
            // The encoded credentials are kept out of the log because Base64 is reversible.
            logger.debug("Encoded user data = [***}");
       }
       // Sets the header in the supplied context, which is then returned; the value has the form
       // "Basic " followed by the Base64 text.
       headers.set(HTTP_AUTH_HEADER_KEY, "Basic "+encodedUserData);
       if (logger.isDebugEnabled()) {
           logger.debug("added header " + HTTP_AUTH_HEADER_KEY);
       }
       return headers;
    }

    /**
     *
     * <p>This protected interface is used to prepare the response header.</p>
     *
     * @param userData the username:password or equivalent that is
     * used to generate the user's authentication information
     *
     * @param headers the existing message headers to be used in
     * the message prior to sending
     *
     * @return headers the modified set of headers that will be
     * send as part of the message
     *
     * @throws IOException
     * @throws CCException
     */
    protected CCMessageContext addDigestAuthnResponseHeader(String userData, CCMessageContext headers) throws IOException, CCException {

        throw new RuntimeException("HTTP Digest Authentication is not yet supported");
    }

    /**
     *
     * <p>This method is used to parse the contents of the
     * WWW-Authenticate header.</p>
     */
    void parseAuthnChallengeData(CCMessageContext headers) {

        String key;
        // Every header name is scanned without stopping, so for each field the last challenge
        // header that sets it wins.
        for (Iterator i = headers.nameIterator(); i.hasNext();) {
            key = (String) i.next();
            // Matches only the exact mixed-case name or the all-lowercase one; any other casing is
            // skipped.
            if (!HTTP_AUTH_REQUIRED_HEADER_KEY.equals(key)
                && !HTTP_AUTH_REQUIRED_HEADER_KEY_LOWERCASE.equals(key)) {

                // Not an authn challenge header, ignore it:
                continue;
            }

            // A challenge header was found ...

            // ... parse off the details ready for subsequent response:
            String challengeData = (String) headers.get(key);
            int pos = challengeData.indexOf(SPACE);
            // A challenge with no space, or one starting with a space, changes nothing, so values
            // from an earlier challenge header remain.
            if (pos <= 0) {
                // Invalid header format
            } else {
                // Parse the challenge data (eg: realm=..., nonce=...)

                // First space-separated element is the challenge type ...
                challengeType = challengeData.substring(0, pos);

                // ... subsequent comma separated elements are name=value pairs
                StringTokenizer tokenizer = new StringTokenizer(challengeData.substring(pos + 1),
                                                                "\n\r ,", true);
                // Delimiters are returned as tokens so that a quoted value containing spaces or
                // commas, e.g. realm="My Realm", is rejoined before it is parsed.
                while (tokenizer.hasMoreTokens()) {
                    String tok = tokenizer.nextToken();
                    while (hasOpenQuote(tok) && tokenizer.hasMoreTokens()) {
                        tok += tokenizer.nextToken();
                    }
                    tok = tok.trim();
                    // Splits at the first '=', so a value may contain '='; nonce="ab==" gives
                    // ab==.
                    pos = tok.indexOf(EQUALS);
                    if (pos < 0) {
                        // Ignore
                    } else {
                        String name = tok.substring(0, pos);
                        String value = tok.substring(pos + 1);
                        // The two quotes are removed independently, so a value quoted at only one
                        // end also loses that quote.
                        if (value.length() > 0 && value.charAt(0) == QUOTE) {
                            value = value.substring(1);
                        }
                        int len = value.length();
                        if (len > 0 && value.charAt(len - 1) == QUOTE) {
                            value = value.substring(0, len - 1);
                        }

                        // Names compare case-sensitively; only realm and nonce are stored, and
                        // everything else is logged and dropped.
                        if ("realm".equals(name)) {
                            challengeRealm = value;
                        } else if ("nonce".equals(name)) {
                            challengeNonce = value;
                        } else {
                            // Ignoring this portion of the authn challenge data ...
                            if (logger.isDebugEnabled()) {
                                logger.debug("Ignoring field in challenge data: name=[" + name + "] value=[" + value + "]");
                            }
                        }
                    } // End if-valid token
                } // End while tokenizer has more tokens

            } // End if-valid format

            if (logger.isDebugEnabled()) {
                logger.debug("HTTP headers: Parsed data key=["
                             + key
                             + "] value=["
                             + headers.get(key)
                             + "]"
                             + " - Got challengeType=[" + challengeType + "]"
                             + " challengeRealm=[" + challengeRealm + "]"
                             + " challengeNonce=[" + challengeNonce + "]");
            }

            // Careful, there may be more than one instance of this header, so don't break/return here
        } // End for all header keys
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
