package com.jalmedex.capeconnect.http.metadata;

import java.util.Set;

/** Describes HTTP input configuration.
 * 
 */
public interface HttpInputInfo extends HttpInputOutputInfo
{
    /**
     * All lower case, unlike HttpEncodingType's "urlEncoded" and "urlReplacement", so the two sets
     * of strings are not interchangeable.
     */
    public static final String CONTENTTYPE_URLENCODED     = "urlencoded";
    public static final String CONTENTTYPE_URLREPLACEMENT = "urlreplacement";
    
    /** @return <code>true</code> if this input can handle the given location <i>path</i>;
     *           <code>false</code> otherwise
     */
    public boolean canHandleLocation(String path);

    /** Returns the HTTP content type(s) for this binding */
    public Set getContentTypes();
}
