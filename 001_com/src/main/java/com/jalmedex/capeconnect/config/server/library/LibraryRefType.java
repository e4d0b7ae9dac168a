package com.jalmedex.capeconnect.config.server.library;

/**
 * A reference to a library of the library registry, the other branch of a library choice (schema
 * type LibraryRefType of the server configuration). No caller reads a member of it.
 */
public class LibraryRefType
{
    public LibraryRefType()
    {
    }
}
