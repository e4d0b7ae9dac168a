package com.jalmedex.capeconnect.config.server.container;

/**
 * One interceptor of a container's "interceptors" list (schema type InterceptorType of the server
 * configuration). No caller reads a member of it.
 */
public class InterceptorType
{
    public InterceptorType()
    {
    }
}
