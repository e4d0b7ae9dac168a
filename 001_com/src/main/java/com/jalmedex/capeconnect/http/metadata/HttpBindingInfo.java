package com.jalmedex.capeconnect.http.metadata;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;

/** Describes an HTTP binding.
 * 
 */
public interface HttpBindingInfo extends BindingInfo
{
    /**
     * Namespace URI of the WSDL 1.1 HTTP binding elements.
     */
    public static final String BINDING_TYPE  = "http://schemas.xmlsoap.org/wsdl/http/";

    /** Specifies the HTTP verb for this binding */
    public void setVerb(HttpMethod verb);

    /** Returns the HTTP verb for this binding */
    public HttpMethod getVerb();
}
