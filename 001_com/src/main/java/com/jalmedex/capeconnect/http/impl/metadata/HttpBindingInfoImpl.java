/*
 * Binding metadata tagged with the WSDL HTTP namespace that also holds the HTTP verb, which
 * HttpExtensionHandler sets from the http:binding element, using GET when the element gives none.
 */
package com.jalmedex.capeconnect.http.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.impl.BindingInfoImpl;
import com.jalmedex.capeconnect.http.metadata.HttpBindingInfo;
import com.jalmedex.capeconnect.http.metadata.HttpMethod;

import javax.xml.namespace.QName;

public class HttpBindingInfoImpl extends BindingInfoImpl implements HttpBindingInfo {
    /**
     * Stays null until setVerb runs; HttpInputInfoImpl.canHandleLocation then matches nothing for
     * this binding.
     */
    private HttpMethod verb;

    public HttpBindingInfoImpl(QName name) {
        super(name, "http://schemas.xmlsoap.org/wsdl/http/");
    }

    public HttpMethod getVerb() {
        return verb;
    }

    public void setVerb(HttpMethod verb) {
        this.verb = verb;
    }
}
