/*
 * Wraps an array of LibraryEntryType entries. The constructor and setter store the given array
 * reference and getEntry returns that same reference, so changing its elements changes this
 * object.
 */
package com.jalmedex.capeconnect.config.server.library;

public class LibraryRegistryType
{
    private LibraryEntryType[] entry;
    
    public LibraryRegistryType()
    {
    }
    
    public LibraryRegistryType( LibraryEntryType[] entry)
    {
        this.entry = entry;
    }

    
    public LibraryEntryType[] getEntry()
    {
        return this.entry;
    }

    public void setEntry( LibraryEntryType[] entry)
    {
        this.entry = entry;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof LibraryRegistryType) )
        {
            return false;
        }
        LibraryRegistryType libraryRegistryType = (LibraryRegistryType)obj;
        // Entries must match in count and in order. An instance whose array is null equals only
        // another instance whose array is null.
        if ( !( java.util.Arrays.equals(entry, libraryRegistryType.entry)) )
        {
            return false;
        }
        return true;
    }
    
    public int hashCode()
    {
        return 0;
    }
}
