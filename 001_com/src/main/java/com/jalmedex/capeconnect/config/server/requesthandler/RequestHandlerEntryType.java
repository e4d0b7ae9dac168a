/*
 * Adds a name to the request handler choice array inherited from RequestHandlerChoiceType. equals
 * requires both the inherited array comparison and the name to match. hashCode adds the name's
 * hash to the parent's constant.
 */
package com.jalmedex.capeconnect.config.server.requesthandler;

public class RequestHandlerEntryType extends RequestHandlerChoiceType
{
    /**
     * This private array hides the parent's one of the same name and holds "name", the single
     * field this class adds.
     */
    private static final String[] _fields_ = {"name"};
    
    private String name;
    
    public RequestHandlerEntryType()
    {
    }
    
    /**
     * Leaves the inherited choice array at its shared empty default.
     */
    public RequestHandlerEntryType( String name)
    {
        this.name = name;
    }
    
    public RequestHandlerEntryType( String name, RequestHandlerChoiceTypeChoice[] choice)
    {
        super( choice);
        this.name = name;
    }
    
    public String getName()
    {
        return this.name;
    }

    public void setName( String name)
    {
        this.name = name;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof RequestHandlerEntryType) )
        {
            return false;
        }
        RequestHandlerEntryType requestHandlerEntryType = (RequestHandlerEntryType)obj;
        // The parent check compares the choice arrays by content.
        if ( !super.equals(obj) )
        {
            return false;
        }
        if ( name != null ? !name.equals(requestHandlerEntryType.name) : requestHandlerEntryType.name != null )
        {
            return false;
        }
        return true;
    }
    
    public int hashCode()
    {
        // The parent contributes 0, so the hash is just the name's hash: name "a" gives 97, and a
        // null name gives 0.
        return super.hashCode() + ( name != null ? name.hashCode() : 0 );
    }
}
