package com.jalmedex.capeconnect.http.metadata;

import com.jalmedex.utils.types.EnumType;

import java.util.HashMap;
import java.util.Map;

/**
 * an enumeration of the HTTP verbs of a WSDL HTTP binding
 * 
 */
public class HttpMethod extends EnumType
{
    /** Declared before the constants, which register themselves in it. */
    private static final Map VALUE_MAP = new HashMap();

    /** String values of the verbs, as the binding's verb attribute and the request name them */
    public static final String _GET  = "GET";
    public static final String _POST = "POST";

    /** an enumerated value */
    public static final HttpMethod GET  = new HttpMethod(_GET);
    public static final HttpMethod POST = new HttpMethod(_POST);

    /** construct an instance of HttpMethod */
    private HttpMethod(String aValueString)
    {
        super(aValueString);
    }

    protected Map getValueMap() { return VALUE_MAP; }

    /** Get an instance of HttpMethod from a string */
    public static HttpMethod fromString(String aValue)
    {
        return (HttpMethod) fromString(HttpMethod.class, VALUE_MAP, aValue);
    }
}
