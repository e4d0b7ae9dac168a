/*
 * Wraps an array of RequestHandlerEntryType entries and compares instances by content. No copy is
 * made on construction, set or get, so the caller and this object share one array.
 */
package com.jalmedex.capeconnect.config.server.requesthandler;

public class RequestHandlerRegistryType
{
    private RequestHandlerEntryType[] entry;
    
    public RequestHandlerRegistryType()
    {
    }
    
    public RequestHandlerRegistryType( RequestHandlerEntryType[] entry)
    {
        this.entry = entry;
    }

    
    public RequestHandlerEntryType[] getEntry()
    {
        return this.entry;
    }

    public void setEntry( RequestHandlerEntryType[] entry)
    {
        this.entry = entry;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof RequestHandlerRegistryType) )
        {
            return false;
        }
        RequestHandlerRegistryType requestHandlerRegistryType = (RequestHandlerRegistryType)obj;
        // Order matters: the same entries in a different order compare unequal, and a null array
        // equals only another null array.
        if ( !( java.util.Arrays.equals(entry, requestHandlerRegistryType.entry)) )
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
