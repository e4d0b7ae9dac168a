package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;
import com.jalmedex.utils.DefaultPropertySupport;

/**
 * One WSDL operation. It links its input and output back to itself and maps the Java method's
 * arguments onto message parts.
 */
public class OperationInfoImpl extends DefaultPropertySupport implements
        OperationInfo {

    public static final ArgumentInfo[] NO_ARGS = new ArgumentInfo[0];

    private BindingInfo bindingInfo;

    private String name;

    private InputOutputInfo input;

    private InputOutputInfo output;

    private Faults faults;

    private ArgumentInfo[] signatureArgs;

    private ArgumentInfo returnArg;

    private MethodInfo methodInfo;

    private final String bindingType;

    public OperationInfoImpl(String name, String bindingType) {
        this.name = name;
        this.bindingType = bindingType;
    }

    public String getBindingType() {
        return bindingType;
    }

    public BindingInfo getBindingInfo() {
        return bindingInfo;
    }

    public void setBindingInfo(BindingInfo bindingInfo) {
        this.bindingInfo = bindingInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public com.jalmedex.capeconnect.application.metadata.InputOutputInfo getInput() {
        return input;
    }

    public void setInput(
            com.jalmedex.capeconnect.application.metadata.InputOutputInfo input) {
        // Keeps both sides linked: the replaced input loses its back-reference before the new one
        // gets it.
        if (this.input != null) {
            this.input.setOperation(null);
        }
        this.input = input;
        if (input != null) {
            input.setOperation(this);
        }
    }

    public com.jalmedex.capeconnect.application.metadata.InputOutputInfo getOutput() {
        return output;
    }

    public void setOutput(
            com.jalmedex.capeconnect.application.metadata.InputOutputInfo output) {
        // Same two-way linking as setInput.
        if (this.output != null) {
            this.output.setOperation(null);
        }
        this.output = output;
        if (output != null) {
            output.setOperation(this);
        }

    }

    /**
     * @return the faults
     */
    public Faults getFaults() {
        return faults;
    }

    /**
     * @param faults
     *            the faults to set
     */
    public void setFaults(Faults faults) {
        this.faults = faults;
    }

    /**
     * indicates whether we're dealing with a one way operation
     * 
     * @return true if this is an OneWay operation
     */
    public boolean isOneWay() {
        // Null output marks a one-way operation, so setOutput(null) turns any operation into one.
        return output == null;
    }

    /**
     * @return the returnArg
     */
    public ArgumentInfo getReturnArg() {
        return returnArg;
    }

    /**
     * sets the method arguments for this operation.
     */
    public void setMethodArgs(ArgumentInfo aReturnArg,
            ArgumentInfo[] aSignatureArg) {
        this.signatureArgs = aSignatureArg;
        this.returnArg = aReturnArg;

        // Make sure that the return value, if one is available, is returned in
        // the first object of the response body.
        int returnArgPos = this.returnArg == null ? -1 : findIndexIn(
                this.returnArg, this.output);

        // Moves the return part to the front of the output message and keeps the others in order.
        // E.g. [a, ret, b] becomes [ret, a, b]. Position 0 needs no change, and -1 means there is
        // no return arg or no output. This must run before the indexes below, which read the
        // reordered array.
        if (returnArgPos > 0) {
            ArgumentInfo[] oldArgs = this.output.getArgs();
            ArgumentInfo[] newArgs = new ArgumentInfo[oldArgs.length];
            newArgs[0] = oldArgs[returnArgPos];
            for (int i = 0, j = 1; i < oldArgs.length; i++) {
                if (i != returnArgPos) {
                    newArgs[j++] = oldArgs[i];
                }
            }
            this.output.setArgs(newArgs);
        }

        // initialize the input and output indexes for each arg
        for (int i = 0; i < aSignatureArg.length; i++) {
            // aSignatureArg must not be null. Each argument's part name is looked up in both
            // messages.
            ArgumentInfo _argumentInfo = aSignatureArg[i];
            _argumentInfo.setInputIndex(getIndexAsInput(_argumentInfo));
            int outputIndex = getIndexAsOutput(_argumentInfo);

            // output index should not count for the return value of the method
            if (outputIndex > 0 && this.returnArg != null) {
                // E.g. with the return part at 0, an argument at output position 2 gets output
                // index 1.
                outputIndex--;
            }

            _argumentInfo.setOutputIndex(outputIndex);
        }
    }

    /**
     * @return the signatureArgs
     */
    public ArgumentInfo[] getSignatureArgs() {
        return signatureArgs;
    }

    /**
     * @return the methodInfo
     */
    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    /**
     * @param aMethodInfo
     *            the methodInfo to set
     */
    public void setMethodInfo(MethodInfo aMethodInfo) {
        methodInfo = aMethodInfo;
    }

    public synchronized void bindToJava(XmlJavaTypeMap aXmlJavaTypeMap,
            JavaHoldersMap aJavaHoldersMap) {

        // Missing input or output is skipped. Input args are bound before output args.
        if (input != null) {
            input.bindJavaTypes(aXmlJavaTypeMap, aJavaHoldersMap);
        }
        if (output != null) {
            output.bindJavaTypes(aXmlJavaTypeMap, aJavaHoldersMap);
        }
    }

    /**
     * finds the index of aSigArg in the input, or -1 if it is not there
     */
    public int getIndexAsInput(ArgumentInfo aSigArg) {
        return findIndexIn(aSigArg, this.input);
    }

    /**
     * finds the index of aSigArg in the output, or -1 if it is not there
     */
    public int getIndexAsOutput(ArgumentInfo aSigArg) {
        return findIndexIn(aSigArg, this.output);
    }

    private static int findIndexIn(ArgumentInfo aSigArg,
            InputOutputInfo aInOutInfo) {
        // A missing message, or one without args, yields -1.
        ArgumentInfo[] _args = aInOutInfo == null ? null : aInOutInfo
                .getArgs();
        if (_args != null) {
            // arguments are matched on the part name only
            String _partName = aSigArg.getPartName();
            for (int i = 0; i < _args.length; i++) {
                // Part names are compared with equals, so every listed part needs a non-null part
                // name. With duplicate names the first one wins.
                if (_args[i].getPartName().equals(_partName)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
