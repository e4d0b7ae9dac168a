/*
 * Stand-in for org.apache.tomcat.core.ContextManager of the Tomcat 3 servlet container (the 3.x core API is not served by any
 * registry). Only the members 002_com's CCAuthRequestInterceptor calls, doing their plain work.
 */
package org.apache.tomcat.core;

/** The container's manager of its web applications. */
public class ContextManager {
}
