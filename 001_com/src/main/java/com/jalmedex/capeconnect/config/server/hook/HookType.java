package com.jalmedex.capeconnect.config.server.hook;

/**
 * One hook of the server's "hooks" list (schema type HookType of the server configuration). No
 * caller reads a member of it.
 */
public class HookType
{
    public HookType()
    {
    }
}
