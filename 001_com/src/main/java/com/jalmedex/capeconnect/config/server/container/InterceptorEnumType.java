/*
 * Defines three interceptor constants, message, soap and call, as instances of the EnumType base,
 * and converts strings or values back to them by passing this class and its own map to the base's
 * static lookups.
 */
package com.jalmedex.capeconnect.config.server.container;

import com.jalmedex.utils.types.EnumType;

import java.util.HashMap;
import java.util.Map;

public class InterceptorEnumType extends EnumType {
    /**
     * Declared before the three constants, so in static-initializer order it is already assigned
     * when their constructors run.
     */
    private final static Map VALUE_MAP = new HashMap(); 
    private static final String _message = "message";
    private static final String _soap = "soap";
    private static final String _call = "call";
    public static final InterceptorEnumType message = new InterceptorEnumType(_message);
    public static final InterceptorEnumType soap = new InterceptorEnumType(_soap);
    public static final InterceptorEnumType call = new InterceptorEnumType(_call);
    
    public InterceptorEnumType(String aValueString) {
        super(aValueString);
    }
    
    /**
     * Returns the map that belongs to this subclass alone, since it is a private static field
     * here.
     */
    protected Map getValueMap() 
    { 
        return VALUE_MAP; 
    }

    public String getValue() 
    {
        return toString();
    }    
    
    /**
     * Declared to throw IllegalArgumentException; the lookup itself is done by EnumType.fromString
     * with this class and VALUE_MAP.
     */
    public static final InterceptorEnumType fromString(String string)
        throws IllegalArgumentException 
    {
        return (InterceptorEnumType)EnumType.fromString(InterceptorEnumType.class, VALUE_MAP, string);
    }

    public static final InterceptorEnumType fromValue(Object value)
        throws IllegalArgumentException 
    {
        return (InterceptorEnumType)EnumType.fromValue(InterceptorEnumType.class, VALUE_MAP, value);
    }    
    
}
