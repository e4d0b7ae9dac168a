/*
 * Holds an array of ModuleType values, stored and returned as the same array reference. The array
 * is null after the no-argument constructor.
 */
package com.jalmedex.capeconnect.config.server.module;

public class ModulesType
{
    private ModuleType[] module;
    
    public ModulesType()
    {
    }
    
    public ModulesType( ModuleType[] module)
    {
        this.module = module;
    }

    
    public ModuleType[] getModule()
    {
        return this.module;
    }

    public void setModule( ModuleType[] module)
    {
        this.module = module;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof ModulesType) )
        {
            return false;
        }
        ModulesType modulesType = (ModulesType)obj;
        // Equality is by content in order: two instances with equal modules at each index are
        // equal even when they hold different array objects.
        if ( !( java.util.Arrays.equals(module, modulesType.module)) )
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
