/*
 * Represents a method signature as a string of the method name followed by the comma-separated
 * type names of its parameters, built once in the constructor. Equality and hash code rest solely
 * on that string, so a signature built from MethodArg descriptions and one built from a reflected
 * Method match whenever their strings match. For MethodArg input each type is the argument's
 * signature type, which is the holder class for non-IN arguments.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Method;

class MethodSignatureImpl implements MethodSignature {

    private String toString;

    private String methodName;

    private int argCount;

    public MethodSignatureImpl() {
    }

    public MethodSignatureImpl(String aMethodName, MethodArg[] aArguments) {
        methodName = aMethodName;
        argCount = aArguments.length;
        String[] _argTypeNames = new String[aArguments.length];
        for (int i = 0; i < _argTypeNames.length; i++) {
            // Each argument must yield a non-null signature type, since its class name is read
            // directly.
            Class _class = aArguments[i].getSignatureType();
            _argTypeNames[i] = _class.getName();
        }
        toString = makeStringRepresentation(aMethodName, _argTypeNames);
    }

    public MethodSignatureImpl(Method aMethod,
            boolean aConvertPrimitiveToWrappers) {
        methodName = aMethod.getName();
        Class[] _classes = aMethod.getParameterTypes();
        argCount = _classes.length;
        String[] _classNames = new String[_classes.length];
        for (int i = 0; i < _classes.length; i++) {
            // Only when requested are primitive parameter types passed through
            // TypeUtils.primitiveToWrapper before their names are taken.
            _classNames[i] = aConvertPrimitiveToWrappers ? TypeUtils
                    .primitiveToWrapper(_classes[i], false).getName()
                    : _classes[i].getName();
        }

        toString = makeStringRepresentation(aMethod.getName(), _classNames);
    }

    public String toString() {
        return toString;
    }

    public String getMethodName() {
        return methodName;
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.application.metadata.MethodSignature#getArgCount()
     */
    public int getArgCount() {
        return argCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MethodSignature)) {
            return false;
        }
        MethodSignature _methodSignature = (MethodSignature) o;
        // Compares against the other object's toString, so any MethodSignature implementation with
        // the same string counts as equal.
        if (!toString.equals(_methodSignature.toString())) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return toString.hashCode();
    }

    // private methods
    private String makeStringRepresentation(String aMethodName,
            String[] aArgTypeNames) {
        StringBuffer _sb = new StringBuffer(100);
        // For method add with types int and java.lang.String this yields
        // add(int,java.lang.String); no types yield add().
        _sb.append(aMethodName).append('(');

        for (int i = 0; i < aArgTypeNames.length; i++) {
            _sb.append(aArgTypeNames[i]);
            if (i < aArgTypeNames.length - 1) {
                _sb.append(',');
            }
        }
        _sb.append(')');

        return _sb.toString();
    }
}
