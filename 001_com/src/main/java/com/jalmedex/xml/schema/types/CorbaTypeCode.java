/*
 * Holds a definition URL and a type name as a mutable value object. equals compares the
 * definitions by their external string form and the names by String.equals. hashCode combines the
 * same two values with a multiplier of 31, so equal instances hash alike.
 */
package com.jalmedex.xml.schema.types;

import java.net.URL;

public class CorbaTypeCode
{
    private URL definition;
    private String typename;

    public CorbaTypeCode ()
    {
    }

    public CorbaTypeCode (URL definition, String typeName)
    {
        this.definition = definition;
        this.typename = typeName;
    }

    public void setDefinition (URL url)
    {
        this.definition = url;
    }

    public URL getDefinition ()
    {
        return definition;
    }

    public void setTypename (String typename)
    {
        this.typename = typename;
    }

    public String getTypename ()
    {
        return typename;
    }
    public String toString ()
    {
        return "corbaTypeCode[ definition [ " +
               getDefinition().toExternalForm() + "] ] " +
               "[ typename [ " +
               getTypename();
    }
    public boolean equals(Object object)
    {
        // instanceof is false for null, so equals(null) returns false.
        if ( !(object instanceof CorbaTypeCode) )
            return false;
        CorbaTypeCode testTypeCode = (CorbaTypeCode)object;
        // definitions are compared by their external form
        if ( !getDefinition().toExternalForm().
                equals(testTypeCode.getDefinition().toExternalForm()) )
            return false;
        return getTypename().equals(testTypeCode.getTypename());
    }

    public int hashCode()
    {
        // A null field contributes 0; with neither field set the hash is 31 * 0 + 0 = 0.
        int hash = (definition == null) ? 0 : definition.toExternalForm().hashCode();
        return 31 * hash + ((typename == null) ? 0 : typename.hashCode());
    }
}
