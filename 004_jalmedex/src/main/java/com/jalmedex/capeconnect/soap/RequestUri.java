package com.jalmedex.capeconnect.soap;

public class RequestUri
{

    /**
     * Null and "" return the shared NULL and EMPTY instances. Any other string, including "*",
     * gets a new plain instance that matches only that exact string.
     */
    public static RequestUri createFrom(String aRequestUriString)
    {
        if (aRequestUriString == null)
        {
            return RequestUri.NULL;
        }
        else if (aRequestUriString.equals(""))
        {
            return RequestUri.EMPTY;
        }
        else
        {
            return new RequestUri(aRequestUriString);
        }
    }

    private String requestUriString;

    /**
     * Matches every string, including null. equals still compares only the string, so a plain
     * RequestUri("*") equals WILDCARD without matching everything.
     */
    public static final RequestUri WILDCARD = new RequestUri("*") {
        public boolean matches(String aString)
        {
            return true;
        }
    };

    public static final RequestUri NULL = new RequestUri(null);

    public static final RequestUri EMPTY = new RequestUri("");

    /**
     * Package-private, so callers outside the package go through createFrom or the constants.
     */
    RequestUri(String aRequestUriString)
    {
        requestUriString = aRequestUriString;
    }

    public boolean matches(String aString)
    {
        // A null argument matches only an instance holding null, such as NULL.
        return aString == null?
                requestUriString == null : aString.equals(requestUriString);
    }

    public String toString()
    {
        return requestUriString;
    }

    /**
     * Compare two RequestUri objects for equality.  Returns <tt>true</tt> if 
     * the given Object is a RequestUri that is semantically identical to this 
     * one, i.e.:
     * <pre>
     * return this.requestUriString != null ?
     *     this.requestUriString.equals(((RequestUri)o).requestUriString) :
     *     this.requestUriString == ((RequestUri)o).requestUriString;
     * </pre>
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof RequestUri))
            return false;
        RequestUri _requestUri = (RequestUri)o;
        if (requestUriString != null ? 
            !requestUriString.equals(_requestUri.requestUriString) :
            _requestUri.requestUriString != null)
            return false;
        return true;
    }

    /**
     * Return a hash code consistent with this equals() implementation.  
     * Effectively:
     * <pre>
     * return this.requestUriString != null ?
     *     this.requestUriString.hashCode() : 0;
     * </pre>
     */
    public int hashCode()
    {
        return requestUriString != null ? requestUriString.hashCode() : 0;
    }
}
