package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;

// interface for accessing information for a given Java Method call

public interface MethodInfo extends PropertySupport, Serializable {
    
    MethodInfo cloneWithoutFirstInArg();
    
    String getMethodName();

    int getArgCount();

    MethodArg getArgument(int anIndex);

    int getNumberOfOutputArgs();

    MethodSignature getMethodSignature();

    /**
     * Redeclared from Object; Object's version applies unless an implementation overrides it.
     */
    String toString();

}
