/*
 * Holds the method name and namespace that MessageUtils.getMethodDetails parses from a SOAP
 * payload, storing an empty string in place of a null value.
 */
package com.jalmedex.capeconnect.message;

public class MethodDetails {
    
    String methodName;
    String methodNamespace;
    
    /**
     * A null method or namespace, as when no body or namespace declaration was found, becomes an
     * empty string.
     */
    MethodDetails(String method, String namespace) {
        methodName = (method == null) ? "" : method;
        methodNamespace = (namespace == null) ? "" : namespace;
    }
    
    public String getMethodName() {
        return methodName;
    }
    
    public String getMethodNamespace() {
        return methodNamespace;
    }
}
