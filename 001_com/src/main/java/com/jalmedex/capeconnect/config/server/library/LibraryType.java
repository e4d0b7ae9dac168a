package com.jalmedex.capeconnect.config.server.library;

/**
 * A library given in place, one branch of a library choice (schema type LibraryType of the server
 * configuration). No caller reads a member of it.
 */
public class LibraryType
{
    public LibraryType()
    {
    }
}
