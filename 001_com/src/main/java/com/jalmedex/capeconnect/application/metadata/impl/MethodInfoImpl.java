/*
 * Holds a method's name and argument metadata, counting at construction how many arguments are not
 * pure inputs and building the signature once from the name and arguments. The getters return
 * these values; toString delegates to the signature, and cloneWithoutFirstInArg builds a new
 * instance from every argument after the first.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.utils.DefaultPropertySupport;

import javax.xml.rpc.ParameterMode;

class MethodInfoImpl extends DefaultPropertySupport implements
        MethodInfo {

    /**
     * Shared empty array used when null is passed, so arguments is never null and getArgCount
     * returns zero.
     */
    private static final MethodArg[] NO_ARGS = new MethodArg[0];

    private final String methodName;

    private MethodArg[] arguments;

    private final int numberOfOutputArgs;

    private final MethodSignature signature;

    public MethodInfoImpl(String aMethodName, MethodArg[] anArguments) {
        this.methodName = aMethodName;
        this.arguments = (anArguments == null) ? NO_ARGS : anArguments;

        // Any mode other than IN counts as output; for example, modes IN, OUT, INOUT give 2.
        int _counter = 0;
        for (int i = 0; i < arguments.length; i++) {
            if (anArguments[i].getParameterMode() != ParameterMode.IN) {
                _counter++;
            }
        }
        numberOfOutputArgs = _counter;

        signature = new MethodSignatureImpl(aMethodName, arguments);
    }

    public com.jalmedex.capeconnect.application.metadata.MethodInfo cloneWithoutFirstInArg() {
        // Needs at least one argument, since an empty array gives length -1 and throws
        // NegativeArraySizeException; three arguments give a two-element copy, whose count and
        // signature the constructor recomputes.
        MethodArg[] _newArgs = new MethodArg[this.arguments.length - 1];
        System.arraycopy(this.arguments, 1, _newArgs, 0,
                this.arguments.length - 1);
        return new MethodInfoImpl(this.methodName, _newArgs);
    }

    /**
     * @return the methodName
     */
    public String getMethodName() {
        return methodName;
    }

    public int getArgCount() {
        return arguments.length;
    }

    public MethodArg getArgument(int anIndex) {
        // An index outside 0 to getArgCount() minus 1 throws ArrayIndexOutOfBoundsException.
        return arguments[anIndex];
    }

    /**
     * @return the numberOfOutputArgs
     */
    public int getNumberOfOutputArgs() {
        return numberOfOutputArgs;
    }

    public MethodSignature getMethodSignature() {
        return signature;
    }

    public String toString() {
        return getMethodSignature().toString();
    }
}
