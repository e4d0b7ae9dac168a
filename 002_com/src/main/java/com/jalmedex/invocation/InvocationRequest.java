package com.jalmedex.invocation;

/**
 * A call to be made on a target: the target's name, the method (name and signature), the
 * arguments in order, and what the caller attached (target meta data, context).
 */
public interface InvocationRequest {

    Object getTarget();

    void setTarget(Object target);

    String getMethodName();

    void setMethodName(String methodName);

    /** @return the method signature, such as "logMessage(java.lang.Object)" */
    String getMethodSignature();

    void setMethodSignature(String methodSignature);

    Object getTargetMetaData();

    void setTargetMetaData(Object metaData);

    Object getContext();

    void setContext(Object context);

    int getParameterCount();

    Object getObjectParameter(int index);

    void addParameter(Object value);

    /** @return the argument at the index as a String */
    String getStringParameter(int index);

    /** @return a response for this request, without a value yet */
    InvocationResponse createResponse();
}
