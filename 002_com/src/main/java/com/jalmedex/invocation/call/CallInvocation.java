/*
 * Holds one method call as a mutable, serializable request: the target, the signature with the
 * method name taken from it, meta data, context and an ordered argument list. Arguments are added
 * one at a time with addParameter and read by position. The list comes from the sized constructor
 * or is made on the first add, and clean drops it so the request can be filled again.
 */
package com.jalmedex.invocation.call;

import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An invocation request of a method call: the target, the method signature (the method name is
 * the part before "("), and the arguments as objects.
 */
public class CallInvocation implements InvocationRequest, Cloneable, Serializable {

    private Object target;
    private String methodName;
    private String methodSignature;
    private Object targetMetaData;
    private Object context;
    private List parameters;

    public CallInvocation() {
    }

    /**
     * @param paramCount the number of arguments expected (a sizing hint)
     */
    public CallInvocation(Object target, String methodSignature, int paramCount) {
        this.target = target;
        setMethodSignature(methodSignature);
        // The hint is raised to at least 1, so a zero or negative count still gives a list, since
        // ArrayList rejects a negative capacity.
        this.parameters = new ArrayList(Math.max(paramCount, 1));
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodSignature() {
        return methodSignature;
    }

    /** Sets the signature, and the method name from it when it names one. */
    public void setMethodSignature(String methodSignature) {
        this.methodSignature = methodSignature;
        if (methodSignature != null) {
            // The name is everything before the first "(". For example,
            // "logMessage(java.lang.Object)" gives "logMessage", and a signature with no "(", such
            // as "create", is the name itself. A null signature leaves the old name in place.
            int paren = methodSignature.indexOf('(');
            this.methodName = (paren < 0) ? methodSignature : methodSignature.substring(0, paren);
        }
    }

    public Object getTargetMetaData() {
        return targetMetaData;
    }

    public void setTargetMetaData(Object metaData) {
        this.targetMetaData = metaData;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public int getParameterCount() {
        return (parameters == null) ? 0 : parameters.size();
    }

    public Object getObjectParameter(int index) {
        // With no list yet the count is 0, so every index fails here. A bad index raises
        // IllegalArgumentException, not the list's own IndexOutOfBoundsException.
        if (index < 0 || index >= getParameterCount()) {
            throw new IllegalArgumentException("invalid parameter index");
        }
        return parameters.get(index);
    }

    public void addParameter(Object value) {
        if (parameters == null) {
            parameters = new ArrayList();
        }
        parameters.add(value);
    }

    public String getStringParameter(int index) {
        Object value = getObjectParameter(index);
        return (value == null) ? null : value.toString();
    }

    public InvocationResponse createResponse() {
        return new CallResponse();
    }

    /** Clears the request for reuse. */
    public void clean() {
        target = null;
        methodName = null;
        methodSignature = null;
        targetMetaData = null;
        context = null;
        // Dropping the list means that a later addParameter makes a fresh one.
        parameters = null;
    }

    public Object clone() {
        try {
            CallInvocation copy = (CallInvocation) super.clone();
            if (parameters != null) {
                // Gives the copy its own argument list, so adding to either request leaves the
                // other unchanged. The argument objects and all other fields are shared.
                copy.parameters = new ArrayList(parameters);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return "CallInvocation[target=" + target + " method=" + methodSignature
            + " params=" + getParameterCount() + "]";
    }
}
