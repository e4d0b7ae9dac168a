/*
 * Input or output metadata tagged with the WSDL HTTP namespace. The provider uses it directly for
 * outputs, and HttpInputInfoImpl extends it for inputs.
 */
package com.jalmedex.capeconnect.http.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.impl.InputOutputInfoImpl;
import com.jalmedex.capeconnect.http.metadata.HttpInputOutputInfo;

public class HttpInputOutputInfoImpl extends InputOutputInfoImpl implements HttpInputOutputInfo {

    public HttpInputOutputInfoImpl(String name, boolean isInput) {
        super(name, isInput, "http://schemas.xmlsoap.org/wsdl/http/");
    }

}
