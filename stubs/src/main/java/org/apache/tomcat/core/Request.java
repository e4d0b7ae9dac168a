/*
 * Stand-in for org.apache.tomcat.core.Request of the Tomcat 3 servlet container (the 3.x core API is not served by any
 * registry). Only the members 002_com's CCAuthRequestInterceptor calls, doing their plain work.
 */
package org.apache.tomcat.core;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

/** An HTTP request as the container hands it to its interceptors. */
public class Request {

    private final Map<String, String> headers = new HashMap<String, String>();
    private String remoteAddr;
    private Context context;
    private String remoteUser;
    private Principal userPrincipal;
    private String authType;

    /** Sets a request header; names are matched without regard to case. */
    public void setHeader(String name, String value) {
        headers.put(name.toLowerCase(), value);
    }

    public String getHeader(String name) {
        return headers.get(name.toLowerCase());
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    public Principal getUserPrincipal() {
        return userPrincipal;
    }

    public void setUserPrincipal(Principal userPrincipal) {
        this.userPrincipal = userPrincipal;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }
}
