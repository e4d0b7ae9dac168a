/*
 * Describes a Java method by name and argument list. At construction it counts the OUT and INOUT
 * arguments and builds a MethodSignature from the same arguments. The array passed in is kept as
 * is, not copied. cloneWithoutFirstInArg derives a new description without the first argument.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;

import javax.xml.rpc.ParameterMode;

/**
 * Implementation of MethodInfo.
 *
 * @see com.jalmedex.capeconnect.application.metadata.MethodInfo
 */
public class MethodInfoImpl
    implements MethodInfo {

    private static final MethodArg[] NO_ARGS = new MethodArg[0];

	private final String methodName;

    private MethodArg[] arguments;


    /**
     * The number of output args in this method 
     */
    private final int numberOfOutputArgs;

    private final MethodSignature signature;




	public MethodInfoImpl(
	    String aMethodName,
	    MethodArg[] anArguments) {
        
		this.methodName = aMethodName;
        // Null becomes the empty array, so the counting loop below runs zero times even though it
        // indexes anArguments.
        this.arguments = anArguments == null ? NO_ARGS : anArguments;
        int counter = 0;
        for (int i = 0; i < arguments.length; i++) {
            // Example: modes IN, OUT, INOUT give a count of 2.
            if (anArguments[i].getParameterMode() != ParameterMode.IN)
                counter++;
        }
        this.numberOfOutputArgs = counter;
        
        this.signature = new MethodSignatureImpl(aMethodName, this.arguments);
	}

    public MethodInfo cloneWithoutFirstInArg() {

        // Drops the argument at index 0 whatever its mode, and the new instance recomputes the
        // count and signature. With zero arguments the size is -1 and NegativeArraySizeException
        // is thrown.
        MethodArg[] newArgs = new MethodArg[arguments.length - 1];
        System.arraycopy(arguments, 1, newArgs, 0, arguments.length - 1);
        MethodInfo result = new MethodInfoImpl(this.methodName, newArgs);
        return result;
    }
    
    
    
	public String getMethodName() {
		return methodName;
	}

	public int getArgCount() {
		return arguments.length;
	}

	public MethodArg getArgument(int anIndex) {
		return arguments[anIndex];
	}

    public int getNumberOfOutputArgs() {
        return this.numberOfOutputArgs;
    }

    public MethodSignature getMethodSignature() {
        return this.signature;
    }

	public String toString() {
		return this.getMethodSignature().toString();
	}
}
