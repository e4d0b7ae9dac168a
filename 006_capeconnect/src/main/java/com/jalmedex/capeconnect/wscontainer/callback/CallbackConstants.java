package com.jalmedex.capeconnect.wscontainer.callback;

/**
 * Keys of adapter parameters that give default values when callback calls are created in the
 * outbound pipeline.
 */
public class CallbackConstants {


    /*
      * Defines parameters which you can define as part of the adapter parameters in order to define default values
      * used when creating callback calls in the outbound messaging pipeline
      */
    public final static String CALLBACK_APPLICATION_NAME_PROPERTY = "CallbackApplicationName";
    public final static String CALLBACK_INTERFACE_NAME_PROPERTY = "CallbackInterfaceName";
    public final static String CALLBACK_METHOD_NAME_PROPERTY = "CallbackMethodName";

    /**
     * By default if a callback fault is recorded we will create a new callback request with this method
     */
    public final static String CALLBACK_FAULT_METHOD_NAME_PROPERTY = "CallbackFaultMethodName";

    /**
     * Indicates which implementation of the factory to use when generating callback requests
     */
    public final static String CALLBACK_INVOCATION_FACTORY_PROPERTY = "CallbackInvocationFactory";

}
