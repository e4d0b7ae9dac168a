/*
 * Stand-in for org.apache.tomcat.util.SimplePrincipal of the Tomcat 3 servlet container (the 3.x core API is not served by any
 * registry). Only the members 002_com's CCAuthRequestInterceptor calls, doing their plain work.
 */
package org.apache.tomcat.util;

import java.security.Principal;

/** A principal that is just a name. */
public class SimplePrincipal implements Principal {

    private final String name;

    public SimplePrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
