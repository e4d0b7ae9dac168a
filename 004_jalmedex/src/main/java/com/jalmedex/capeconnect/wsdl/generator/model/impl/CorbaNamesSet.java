/*
 * NamesSet variant whose getName returns the name unchanged; its three constructors just pass
 * their argument to the matching NamesSet constructor.
 */
package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import java.util.Set;

public class CorbaNamesSet
    extends NamesSet
{
    public CorbaNamesSet()
    {
        super();
    }
    
    
    public CorbaNamesSet(int size)
    {
        super(size);
    }
    
    
    public CorbaNamesSet(Set names)
    {
        super(names);
    }
    
    
    public String getName(String name)
    {
        return name;
    }
}
