package com.jalmedex.capeconnect.application.metadata;

import javax.xml.namespace.QName;

/**
 * BindingTypeProvider is an interface for creating the
 * metadata instances that are bindingType specific
 * 
 */
public interface BindingTypeProvider {

    /**
     * create a PortInfo implementation 
     * 
     * @param aBindingType the binding type for the port
     * @return a PortInfo instance that supports this binding
     */
    PortInfo createPortInfo(String aBindingType);

    /**
     * create a BindingInfo implementation 
     * 
     * @param aBindingType the binding type for the parent port
     * @return a BindingInfo instance that supports this binding
     */
    BindingInfo createBindingInfo(QName aBindingType);
    

    /**
     * create an OperationInfo implementation 
     * 
     * @param aBindingType the binding type for the parent port
     * @return a OperationInfo instance that supports this binding
     */
    OperationInfo createOperationInfo(String aBindingType);
    
    /**
     * create an InputOutputInfo implementation 
     * 
     * @param aBindingType the binding type for the parent port
     * @param isInput true for an input message, false for an output message
     * @return a InputOutputInfo instance that supports this binding
     */
    InputOutputInfo createInputOutputInfo(String aBindingType, boolean isInput);

    /**
     * create a FaultInfo implementation 
     * 
     * @param aBindingType the binding type for the parent port
     * @return a FaultInfo instance that supports this binding
     */
    FaultInfo createFaultInfo(String aBindingType);    
}
