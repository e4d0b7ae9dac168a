/*
 * Stand-in for org.apache.tomcat.core.RequestInterceptor of the Tomcat 3 servlet container (the 3.x core API is not served by any
 * registry). Only the members 002_com's CCAuthRequestInterceptor calls, doing their plain work.
 */
package org.apache.tomcat.core;

/** A hook the container calls at each stage of a request; each returns 0 to go on. */
public interface RequestInterceptor {

    void setContextManager(ContextManager cm);

    int contextMap(Request request);

    int requestMap(Request request);

    int authenticate(Request request, Response response);

    int authorize(Request request, Response response, String[] reqRoles);

    int preService(Request request, Response response);

    int newSessionRequest(Request request, Response response);

    int beforeBody(Request request, Response response);

    int beforeCommit(Request request, Response response);

    int afterBody(Request request, Response response);

    int postService(Request request, Response response);

    String[] getMethods();
}
