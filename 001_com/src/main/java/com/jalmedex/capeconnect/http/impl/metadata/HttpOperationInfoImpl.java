/*
 * Operation metadata for the WSDL HTTP binding that adds a location path. HttpExtensionHandler
 * sets the location from http:operation and rejects an empty one. HttpInputInfoImpl matches
 * request locations against it.
 */
package com.jalmedex.capeconnect.http.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.impl.OperationInfoImpl;
import com.jalmedex.capeconnect.http.metadata.HttpOperationInfo;

public class HttpOperationInfoImpl extends OperationInfoImpl implements HttpOperationInfo {

    /**
     * Stays null until setLocation is called.
     */
    private String location;

    public HttpOperationInfoImpl(String name) {
        super(name, "http://schemas.xmlsoap.org/wsdl/http/");
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
