/*
 * Bean holding a single handler class-name string, with equals and hashCode based on that string
 * alone.
 */
package com.jalmedex.capeconnect.config.server.requesthandler;

public class RequestHandlerType
{
    private String handlerClass;
    
    public RequestHandlerType()
    {
    }
    
    public RequestHandlerType( String handlerClass)
    {
        this.handlerClass = handlerClass;
    }

    
    public String getHandlerClass()
    {
        return this.handlerClass;
    }

    public void setHandlerClass( String handlerClass)
    {
        this.handlerClass = handlerClass;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof RequestHandlerType) )
        {
            return false;
        }
        RequestHandlerType requestHandlerType = (RequestHandlerType)obj;
        // Null-safe comparison: two handlers with null class names are equal, and a null never
        // equals a set name.
        if ( handlerClass != null ? !handlerClass.equals(requestHandlerType.handlerClass) : requestHandlerType.handlerClass != null )
        {
            return false;
        }
        return true;
    }
    
    public int hashCode()
    {
        // Uses the string's own hash, so handlerClass "a" gives 97, and a null handlerClass gives
        // 0.
        return handlerClass != null ? handlerClass.hashCode() : 0;
    }
}
