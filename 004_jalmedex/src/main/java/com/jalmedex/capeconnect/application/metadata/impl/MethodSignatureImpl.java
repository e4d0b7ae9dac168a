/*
 * Represents a method signature as a name, an argument count and a string of the form
 * name(type1,type2). The signature is built either from MethodArg descriptions or from a reflected
 * Method. Equality and hashing use only that string, so signatures from either source, or from
 * another MethodSignature implementation, match whenever their strings match.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.application.metadata.MethodSignature;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Method;

/**
 * Implementation of MethodSignature
 */
public class MethodSignatureImpl implements MethodSignature {

    private String toString;
    private String methodName;
    private int argCount;

    /**
     * Leaves all fields unset, so toString then returns null.
     */
    public MethodSignatureImpl() {
        
    }
    
	public MethodSignatureImpl(String aMethodName, MethodArg[] aArguments) {
        this.methodName = aMethodName;
        this.argCount = aArguments.length;
		String[] argTypeNames = new String[aArguments.length];
		for (int i = 0; i < argTypeNames.length; i++) {
			// getSignatureType must not return null here, since its name is read right away.
			Class argClass = aArguments[i].getSignatureType();
			argTypeNames[i] = argClass.getName();
		}
        this.toString = makeStringRepresentation(aMethodName, argTypeNames);
	}

	public MethodSignatureImpl(Method aMethod, boolean aConvertPrimitiveToWrappers) {
        
        this.methodName = aMethod.getName();
        
        Class[] classes = aMethod.getParameterTypes();
        this.argCount = classes.length;
        String[] classNames = new String[classes.length];
        
        for (int i = 0; i < classes.length; i++) {
            // Example: for a method sum(int,int) without the flag, the string is sum(int,int).
            classNames[i]= aConvertPrimitiveToWrappers
                ? TypeUtils.primitiveToWrapper(classes[i], false).getName()
                : classes[i].getName();
        }
        
        this.toString = makeStringRepresentation(aMethod.getName(), classNames);

    }

	public String toString() {
        return this.toString;
	}
    public String getMethodName() {
        return this.methodName;
    }
    public int getArgCount() {
        return this.argCount;
    }
    
	public boolean equals(Object o) {
		if (this == o)
			return true;
	
		if (! (o instanceof MethodSignature))
			return false;
		
		MethodSignature methodSignature = (MethodSignature) o;
		// Compares against the other object's toString, so methodName and argCount are not checked
		// separately.
		if (! this.toString.equals(methodSignature.toString()))
			return false;
		return true;
	}

    public int hashCode() {
        // Matches equals, since both use the same string.
        return this.toString.hashCode();
    }
    
	private String makeStringRepresentation(
        String aMethodName,
        String[] aArgTypeNames) {
                
		StringBuffer sb = new StringBuffer(100);
                
		// Example: name foo with types java.lang.String and int gives foo(java.lang.String,int);
		// no types gives foo().
		sb.append(aMethodName).append('(');
		for (int i = 0; i < aArgTypeNames.length; i++) {
			sb.append(aArgTypeNames[i]);
			if (i < aArgTypeNames.length -1) {
				sb.append(',');
			}
		}
		sb.append(')');
		return sb.toString();
	}

}
