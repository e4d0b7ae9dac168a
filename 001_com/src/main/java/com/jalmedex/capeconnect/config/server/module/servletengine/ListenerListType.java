/*
 * Holds an array of ListenerType values and compares instances by the array's contents. The array
 * is null after the no-argument constructor, and setListener replaces it whole.
 */
package com.jalmedex.capeconnect.config.server.module.servletengine;

public class ListenerListType
{
    private ListenerType[] listener;
    
    public ListenerListType()
    {
    }
    
    public ListenerListType( ListenerType[] listener)
    {
        this.listener = listener;
    }

    
    public ListenerType[] getListener()
    {
        return this.listener;
    }

    public void setListener( ListenerType[] listener)
    {
        this.listener = listener;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof ListenerListType) )
        {
            return false;
        }
        ListenerListType listenerListType = (ListenerListType)obj;
        if ( !( java.util.Arrays.equals(listener, listenerListType.listener)) )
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
