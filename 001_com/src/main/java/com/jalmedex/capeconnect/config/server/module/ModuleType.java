/*
 * Bean describing one module by a name, a class-name string and an Any payload, with value-based
 * equals and hashCode over all three fields.
 */
package com.jalmedex.capeconnect.config.server.module;

import com.jalmedex.xml.schema.types.Any;

public class ModuleType
{
    /**
     * These fields have package access, so other classes in this package can read and write them
     * without the accessors.
     */
    String name;
    String moduleClass;
    Any any;
    
    public ModuleType()
    {
    }
    
    public ModuleType( String name, String moduleClass, Any any)
    {
        this.name = name;
        this.moduleClass = moduleClass;
        this.any = any;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName( String name)
    {
        this.name = name;
    }

    public String getModuleClass()
    {
        return this.moduleClass;
    }

    public void setModuleClass( String moduleClass)
    {
        this.moduleClass = moduleClass;
    }

    public Any getAny()
    {
        return this.any;
    }

    public void setAny( Any any)
    {
        this.any = any;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof ModuleType) )
        {
            return false;
        }
        ModuleType moduleType = (ModuleType)obj;
        // Each field is compared null-safely: two nulls match, while a null and a non-null value
        // do not.
        if ( any != null ? !any.equals(moduleType.any) : moduleType.any != null )
        {
            return false;
        }
        if ( moduleClass != null ? !moduleClass.equals(moduleType.moduleClass) : moduleType.moduleClass != null )
        {
            return false;
        }
        if ( name != null ? !name.equals(moduleType.name) : moduleType.name != null )
        {
            return false;
        }
        return true;
    }
    
    public int hashCode()
    {
        // Fields are mixed in the order name, moduleClass, any, with multiplier 29. With name "a"
        // (hash 97) and the rest null, the result is (97*29+0)*29+0 = 81577.
        int hashCode = ( name != null ? name.hashCode() : 0 );
        hashCode = 29 * hashCode + ( moduleClass != null ? moduleClass.hashCode() : 0 );
        hashCode = 29 * hashCode + ( any != null ? any.hashCode() : 0 );
        return hashCode;
    }
}
