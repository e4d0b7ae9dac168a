/*
 * Holds the metadata for one operation of a binding: its name, SOAP action, style, input, output
 * and fault descriptions, and the Java method's return and signature arguments. setMethodArgs
 * links each signature argument to its position in the input and output part lists by part name,
 * and first moves the return part to the front of the output list. getStyle falls back to the
 * binding's default style, and an operation with no output description counts as one-way.
 * bindToJava passes the type and holder maps to whichever of input and output is present.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.Faults;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.Style;
import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;

/**
 * Implementation of OperationInfo interface
 */
public class OperationInfoImpl implements OperationInfo {

    public static final ArgumentInfo[] NO_ARGS = new ArgumentInfo[0];

    private BindingInfo bindingInfo;

    private String name;

    private InputOutputInfo input;

    private InputOutputInfo output;

    private Faults faults;

    private String soapAction;

    private Style style;

    private ArgumentInfo[] signatureArgs;

    private ArgumentInfo returnArg;

    private MethodInfo methodInfo;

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

    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    // picks up the default style from the binding if no
    // style is set on the operation
    public Style getStyle() {
        Style result = style;
        if (result == null && bindingInfo != null) {
            result = bindingInfo.getDefaultStyle();
        }
        return result;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public InputOutputInfo getInput() {
        return input;
    }

    public void setInput(InputOutputInfo input) {
        this.input = input;
    }

    public InputOutputInfo getOutput() {
        return output;
    }

    public void setOutput(InputOutputInfo output) {
        this.output = output;
    }

    public Faults getFaults() {
        return faults;
    }

    public void setFaults(Faults faults) {
        this.faults = faults;
    }

    /**
     * One-way is decided only by the absence of an output description; an output that exists but
     * has no parts still counts as two-way.
     */
    public boolean isOneWay() {
        return output == null;
    }


    public ArgumentInfo getReturnArg() {
        return returnArg;
    }

    /**
     * aSignatureArg must be non-null, because the loop reads its length. The output's argument
     * array is replaced through setArgs, so anything else holding this output sees the new order.
     */
    public void setMethodArgs(ArgumentInfo aReturnArg, ArgumentInfo[] aSignatureArg) {
        this.signatureArgs = aSignatureArg;
        this.returnArg = aReturnArg;
        // A return argument whose part name is not in the output gives -1, and a return part
        // already at index 0 gives 0; in both cases no reordering is done.
        int returnArgPos = returnArg == null ? -1 : findIndexIn(returnArg, output);
        // Reorder the arguments so that the return value is at position 0
        if (returnArgPos > 0) {
            // Need to reorder
            ArgumentInfo[] oldArgs = output.getArgs();
            ArgumentInfo[] newArgs = new ArgumentInfo[oldArgs.length];
            newArgs[0] = oldArgs[returnArgPos];
            // j starts at 1 because slot 0 holds the return part. Skipping returnArgPos keeps the
            // other parts in their old relative order; for example [a, ret, b] becomes [ret, a,
            // b].
            for (int i = 0, j = 1; i < oldArgs.length; i++) {
                if (i != returnArgPos) {
                    newArgs[j++] = oldArgs[i];
                }
            }
            output.setArgs(newArgs);
        }
        for (int i = 0; i < aSignatureArg.length; i++) {
            ArgumentInfo _argumentInfo = aSignatureArg[i];
            // The reorder above must run before this loop so that output indexes are read from the
            // new order; an argument with no matching input part gets -1.
            _argumentInfo.setInputIndex(getIndexAsInput(_argumentInfo));
            int outputIndex = getIndexAsOutput(_argumentInfo);
            // When there is a return argument, output indexes are shifted down by one so that they
            // count only non-return parts. For example, with [ret, a, b], part b is found at 2 and
            // is stored as 1. The values -1 and 0 are left unchanged.
            if (outputIndex > 0 && returnArg != null) {
                outputIndex--;
            }
            _argumentInfo.setOutputIndex(outputIndex);
        }
    }

    public ArgumentInfo[] getSignatureArgs() {
        return signatureArgs;
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public void setMethodInfo(MethodInfo aMethodInfo) {
        this.methodInfo = aMethodInfo;
    }

    /**
     * A null input or output is skipped, so a one-way operation binds only its input.
     */
    public synchronized void bindToJava(XmlJavaTypeMap aXmlJavaTypeMap,
                                        JavaHoldersMap aJavaHoldersMap) {
        if (input != null)
            input.bindJavaTypes(aXmlJavaTypeMap, aJavaHoldersMap);
        if (output != null)
            output.bindJavaTypes(aXmlJavaTypeMap, aJavaHoldersMap);
    }

    public int getIndexAsInput(ArgumentInfo aSigArg) {
        return findIndexIn(aSigArg, input);
    }

    public int getIndexAsOutput(ArgumentInfo aSigArg) {
        return findIndexIn(aSigArg, output);
    }


    /**
     * Linear search that returns the first part whose name equals aSigArg's part name. It returns
     * -1 when the info is null, when it has no argument array, or when no part matches.
     */
    private static int findIndexIn(ArgumentInfo aSigArg, InputOutputInfo aInOutInfo) {
        ArgumentInfo[] _args = aInOutInfo == null ? null : aInOutInfo.getArgs();
        if (_args != null) {
            String _partName = aSigArg.getPartName();
            for (int i = 0; i < _args.length; i++) {
                if (_args[i].getPartName().equals(_partName)) {
                    return i;
                }
            }
        }
        return -1;
    }

}
