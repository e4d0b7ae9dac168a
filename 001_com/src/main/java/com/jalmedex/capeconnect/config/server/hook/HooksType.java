/*
 * Holds an array of HookType values and compares instances by that array's contents, taken in
 * order.
 */
package com.jalmedex.capeconnect.config.server.hook;

public class HooksType
{
    private HookType[] hook;
    
    public HooksType()
    {
    }
    
    public HooksType( HookType[] hook)
    {
        this.hook = hook;
    }

    
    public HookType[] getHook()
    {
        return this.hook;
    }

    public void setHook( HookType[] hook)
    {
        this.hook = hook;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof HooksType) )
        {
            return false;
        }
        HooksType hooksType = (HooksType)obj;
        // Arrays.equals treats two null arrays as equal, and otherwise compares the lengths and
        // then each pair of elements with equals.
        if ( !( java.util.Arrays.equals(hook, hooksType.hook)) )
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
