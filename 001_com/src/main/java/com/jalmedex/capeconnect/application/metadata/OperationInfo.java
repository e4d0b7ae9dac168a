package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;

/**
 * an OperationInfo defines the information defined 
 * in the wsdl
 * 
 */
public interface OperationInfo extends Bindable, PropertySupport, Serializable 
{

    BindingInfo getBindingInfo();
    void setBindingInfo(BindingInfo aBinding);
    
    String getName();
    void setName( String aName );
    
    InputOutputInfo getInput();
    void setInput(InputOutputInfo anInput);
    
    InputOutputInfo getOutput();
    void setOutput(InputOutputInfo anOutput);
    
    Faults getFaults();
    void setFaults(Faults someFaults);

    // returns true if this is a one way operation
    // ie no output / response
    boolean isOneWay();
    
    ArgumentInfo getReturnArg();
    /**
     * The return argument and signature arguments are set together in one call; getReturnArg and
     * getSignatureArgs read them back.
     */
    void setMethodArgs(ArgumentInfo aReturnArg, ArgumentInfo[] someMethodArgs);
    
    ArgumentInfo[] getSignatureArgs();
    
    MethodInfo getMethodInfo();
    void setMethodInfo(MethodInfo aMethodInfo);

    /**
     * bind an operation to the java class
     */
    void bindToJava(XmlJavaTypeMap someTypeMap, JavaHoldersMap someHolderMaps);
}
