/*
 * Stand-in for org.apache.tomcat.core.Context of the Tomcat 3 servlet container (the 3.x core API is not served by any
 * registry). Only the members 002_com's CCAuthRequestInterceptor calls, doing their plain work.
 */
package org.apache.tomcat.core;

/** A web application of the container. */
public class Context {

    private String authMethod;

    /** @return the login method of the application ("BASIC", "FORM", ...) */
    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }
}
