package com.jalmedex.capeconnect.application.metadata;

/**
 * Implemented by port, binding, operation, message and fault metadata, so each level can report
 * its transport binding.
 */
public interface Bindable {
    /**
     * @return a string identifying the binding of this element.
     *    This should match the transport class for this element:
     *    eg 'soap' for InputOutputInfo if its binding is for SOAP
     *    over HTTP
     */
    String getBindingType();
}
