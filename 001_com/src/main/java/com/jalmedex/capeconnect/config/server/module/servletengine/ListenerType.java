package com.jalmedex.capeconnect.config.server.module.servletengine;

/**
 * One listener of the servlet engine's "listeners" list (schema type ListenerType of the
 * servletengine configuration). No caller reads a member of it.
 */
public class ListenerType
{
    public ListenerType()
    {
    }
}
