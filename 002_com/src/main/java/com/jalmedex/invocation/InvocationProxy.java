package com.jalmedex.invocation;

/** A client-side stand-in for a remote target: it makes the requests its calls travel in. */
public interface InvocationProxy {

    /**
     * @param target the name of the target
     * @param methodSignature the method called, such as "create()"
     * @param paramCount the number of arguments that will be added
     */
    InvocationRequest createRequest(String target, String methodSignature, int paramCount);
}
