/*
 * Stand-in for org.apache.tomcat.core.Response of the Tomcat 3 servlet container (the 3.x core API is not served by any
 * registry). Only the members 002_com's CCAuthRequestInterceptor calls, doing their plain work.
 */
package org.apache.tomcat.core;

/** The response that goes with a request. */
public class Response {
}
