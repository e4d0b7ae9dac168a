package com.jalmedex.capeconnect.config.server.library;

/**
 * One entry of the library registry (schema type LibraryEntryType of the server configuration).
 * No caller reads a member of it.
 */
public class LibraryEntryType
{
    public LibraryEntryType()
    {
    }
}
