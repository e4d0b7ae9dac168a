package com.jalmedex.capeconnect.http.metadata;

import com.jalmedex.utils.types.EnumType;

import java.util.HashMap;
import java.util.Map;

/**
 * an enumeration of all HTTP encoding styles
 * 
 */
public class HttpEncodingType extends EnumType
{
    /**
     * Declared before the constants because static fields initialise in textual order; placed
     * after them, it would still be null while they are constructed.
     */
    private static final Map VALUE_MAP = new HashMap();

    /** String values of the encodings */
    public static final String _URLENCODED      = "urlEncoded";        
    public static final String _URLREPLACEMENT  = "urlReplacement";
    public static final String _MIMECONTENT     = "mime";

    /** an enumerated value */
    public static final HttpEncodingType URLENCODED     = new HttpEncodingType(_URLENCODED);
    public static final HttpEncodingType URLREPLACEMENT = new HttpEncodingType(_URLREPLACEMENT);
    public static final HttpEncodingType MIMECONTENT    = new HttpEncodingType(_MIMECONTENT);

    /** construct an instance of HttpEncodingType */
    private HttpEncodingType(String aValueString)
    {
        // The constructor is private, so the three constants are the only instances.
        super(aValueString);
    }

    protected Map getValueMap() { return VALUE_MAP; }

    /** Get an instance of HttpEncodingType from a string */
    public static HttpEncodingType fromString(String aValue)
    {
        // Matches the string values above, such as "urlEncoded", which differ in case from
        // HttpInputInfo's content types.
        return (HttpEncodingType) fromString(HttpEncodingType.class, VALUE_MAP, aValue);
    }

    /** Get an instance of HttpEncodingType from a value */
    public static HttpEncodingType fromValue(Object aValue)
    {
        return (HttpEncodingType) fromValue(HttpEncodingType.class, VALUE_MAP, aValue);
    }

}
