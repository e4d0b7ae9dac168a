/*
 * Type-safe binding style with exactly two instances, RPC and DOCUMENT; the private constructor
 * blocks any others, so styles can be compared by identity.
 */
package com.jalmedex.capeconnect.application.metadata;

import java.util.HashMap;
import java.util.Map;

public class Style 
{   
    /** 
     * RPC binding style
     */ 
    public static final Style RPC = new Style("rpc");
    
    /** 
     * Document binding style
     */ 
    public static final Style DOCUMENT = new Style("document");
    
    private static final Map stringToStyle;

    static 
    {
        stringToStyle = new HashMap();
        stringToStyle.put(DOCUMENT.toString(), DOCUMENT);
        stringToStyle.put(RPC.toString(), RPC);
    }

    private final String value;

    private Style(String name) 
    {
        this.value = name;
    }

    /**
     * Case-sensitive lookup, so "RPC" or any unknown string gives null.
     */
    public static Style fromString(String style) 
    {
        return (Style)stringToStyle.get(style);
    }

    public String toString() 
    {
        return value;
    }
}
