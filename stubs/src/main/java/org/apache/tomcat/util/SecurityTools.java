/*
 * Stand-in for org.apache.tomcat.util.SecurityTools of the Tomcat 3 servlet container (the 3.x core API is not served by any
 * registry). Only the members 002_com's CCAuthRequestInterceptor calls, doing their plain work.
 */
package org.apache.tomcat.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;

import org.apache.tomcat.core.Request;

/** Security helpers of the container. */
public class SecurityTools {

    /**
     * Puts the user name and password of the request's "Authorization: Basic ..." header into
     * the table under "username" and "password". A request without such a header adds nothing.
     */
    public static void credentials(Request req, Hashtable credentials) {
        String authorization = req.getHeader("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            return;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return;
        }
        credentials.put("username", decoded.substring(0, colon));
        credentials.put("password", decoded.substring(colon + 1));
    }
}
