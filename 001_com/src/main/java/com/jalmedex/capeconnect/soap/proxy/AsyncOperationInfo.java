/*
 * Wraps a SOAP operation description so that it behaves as one-way: isOneWay always returns true,
 * and the output and return argument are reported as null. Name, binding, input, faults, signature
 * arguments, method info, SOAP action, style and property reads all come from the wrapped
 * operation. Every setter here, and bindToJava, does nothing, so the wrapper never changes the
 * wrapped description through them; property removal is the exception and is forwarded.
 */
package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;

import java.util.Iterator;

public class AsyncOperationInfo implements SoapOperationInfo {

    private SoapOperationInfo delegate;

    /**
     * The cast needs a SoapOperationInfo; any other OperationInfo fails here with
     * ClassCastException rather than at first use.
     */
    public AsyncOperationInfo(OperationInfo delegate) {
        this.delegate = (SoapOperationInfo) delegate;
    }

    public BindingInfo getBindingInfo() {
        return delegate.getBindingInfo();
    }

    /**
     * Empty so the wrapped operation's binding stays as it was.
     */
    public void setBindingInfo(BindingInfo bindingInfo) {
    }

    public String getName() {
        return delegate.getName();
    }

    public void setName(String name) {
    }

    public InputOutputInfo getInput() {
        return delegate.getInput();
    }

    public void setInput(InputOutputInfo input) {
    }

    public InputOutputInfo getOutput() {
        //ensure no output is sent
        return null;
    }

    public void setOutput(InputOutputInfo output) {
    }

    public Faults getFaults() {
        return delegate.getFaults();
    }

    public void setFaults(Faults faults) {
    }

    /**
     * Hard-wired regardless of the wrapped operation, which may itself have an output.
     */
    public boolean isOneWay() {
        return true;
    }

    public ArgumentInfo getReturnArg() {
        //ensure there is no return from the operation
        return null;
    }

    /**
     * Ignored, so the null return from getReturnArg cannot be replaced; getSignatureArgs still
     * reports the wrapped arguments.
     */
    public void setMethodArgs(ArgumentInfo aReturnArg, ArgumentInfo[] aSignatureArg) {
    }

    public ArgumentInfo[] getSignatureArgs() {
        return delegate.getSignatureArgs();
    }

    public MethodInfo getMethodInfo() {
        return delegate.getMethodInfo();
    }

    public void setMethodInfo(MethodInfo aMethodInfo) {
    }

    public void bindToJava(XmlJavaTypeMap aXmlJavaTypeMap, JavaHoldersMap aJavaHoldersMap) {
    }

    public String getBindingType() {
        return delegate.getBindingType();
    }

    /**
     * Ignored, unlike removeProperty and removeAllProperties below, which do reach the wrapped
     * operation.
     */
    public void setProperty(String name, Object value) {
    }

    public Object getProperty(String name) {
        return delegate.getProperty(name);
    }

    /**
     * Forwarded, so removing a property here removes it from the wrapped operation too.
     */
    public void removeProperty(String name) {
        delegate.removeProperty(name);
    }

    public boolean containsProperty(String name) {
        return delegate.containsProperty(name);
    }

    public void removeAllProperties() {
        delegate.removeAllProperties();
    }

    public Iterator getPropertyNames() {
        return delegate.getPropertyNames();
    }

    /**
     * Returns the wrapped operation, whose own output and return argument are still intact.
     */
    public OperationInfo getDelegate() {
        return delegate;
    }

    public String getSoapAction() {
        return delegate.getSoapAction();
    }

    public void setSoapAction(String soapAction) {
    }

    public Style getStyle() {
        return delegate.getStyle();
    }

    public void setStyle(Style style) {
    }
}
