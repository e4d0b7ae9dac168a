/*
 * Describes one input or output message of an operation: its name, message name and type, and the
 * ordered argument descriptions it carries. The args array itself is never null, since both the
 * default and setArgs fall back to an empty array, so bindJavaTypes and getPartIndexFor can loop
 * over it without a null check. bindJavaTypes hands the type maps to each argument in turn, and
 * getPartIndexFor finds an argument's position from the name of an incoming node.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;
import com.jalmedex.utils.DefaultPropertySupport;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;

public abstract class InputOutputInfoImpl extends DefaultPropertySupport
        implements InputOutputInfo {

    public static final ArgumentInfo[] NO_ARGS = new ArgumentInfo[0];

    private String name;

    private ArgumentInfo[] args = NO_ARGS;

    private OperationInfo operation;

    private QName messageName;

    private String messageType;

    private final boolean input;

    private final String bindingType;

    /**
     * creates a new <code>InputOutputInfoImpl</code>
     * 
     * @param isInput
     *            indicates whether this is an input or an output
     */
    public InputOutputInfoImpl(String name, boolean isInput, String bindingType) {
        this.name = name;
        this.input = isInput;
        this.bindingType = bindingType;
    }

    public String getBindingType() {
        return bindingType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QName getMessageName() {
        return messageName;
    }

    public void setMessageName(QName messageName) {
        this.messageName = messageName;
    }

    public String getMessageType() {
        // An unset message type reads as "default".
        return messageType == null ? "default" : messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public ArgumentInfo[] getArgs() {
        // Returns the array itself, not a copy.
        return args;
    }

    public boolean isInput() {
        return input;
    }

    /**
     * sets the argument info for this <code>InputOutputInfo</code> If
     * <code>null</code> is passed in, a zero length array is set.
     * 
     * @param args
     */
    public void setArgs(ArgumentInfo[] args) {
        this.args = (args == null) ? NO_ARGS : args;
    }

    public OperationInfo getOperation() {
        return operation;
    }

    public void setOperation(OperationInfo op) {
        operation = op;
    }

    public void bindJavaTypes(XmlJavaTypeMap aXmlJavaTypeMap,
            JavaHoldersMap aJavaHoldersMap) {
        // Binds in array order; every element must be non-null.
        for (int i = 0; i < args.length; i++) {
            args[i].bindJavaType(aXmlJavaTypeMap, aJavaHoldersMap);
        }
    }

    /**
     * @see com.jalmedex.capeconnect.application.metadata.InputOutputInfo#getPartIndexFor(Name)
     */
    public int getPartIndexFor(Name aNodeName) {
        // loop over all arguments and check which one matches the name.
        for (int i = 0; i < this.args.length; i++) {
            QName name = args[i].getXmlName();
            // Only the local part is compared and the namespace is ignored; the first match wins,
            // so with arguments named {ns}a and {ns}b a node named b yields 1. Arguments without
            // an xml name are skipped.
            if (name != null
                    && name.getLocalPart().equals(aNodeName.getLocalName())) {
                return i;
            }
        }

        // -1 when no argument matches, including when there are no arguments.
        return -1;
    }
}
