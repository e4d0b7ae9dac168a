package com.jalmedex.capeconnect.config.server.requesthandler;

/**
 * A reference to a request handler of the request handler registry, one branch of a request
 * handler choice (schema type RequestHandlerRefType of the server configuration). No caller reads
 * a member of it.
 */
public class RequestHandlerRefType
{
    public RequestHandlerRefType()
    {
    }
}
