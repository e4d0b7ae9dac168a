/*
 * A Hashtable with String/Symbol overloads that cast results to Symbol. These overload rather than
 * override, so calls with Object-typed arguments reach Hashtable directly, and containsValue
 * searches the values through contains.
 */
package com.jalmedex.capeconnect.idlcommon;

import java.util.Hashtable;

public class SymbolTable extends Hashtable
{
    public boolean containsKey(String symbolName)
    {
    		return super.containsKey(symbolName);
    }
        
    public boolean containsValue(Symbol value)
    {
    		
    		return super.contains(value);
    }
        
    public Symbol get(String key)
    {
    	return (Symbol)super.get(key);
    }
    
    public Symbol put(String key, Symbol value)
    {
    	return (Symbol)super.put(key,value);
    }
        
    public Symbol remove(String key)
    {
    	return (Symbol)super.remove(key);
    }
}
