package com.jalmedex.capeconnect.wsmanager.data;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * An operation of a WSDL port type: its name, the order of its parameters (from the
 * parameterOrder attribute, or from the parts of the input message), and the names of its input
 * and output messages.
 */
public class WSPortTypeOperation implements Serializable {

    private final String name;
    private final String[] parameterOrder;
    private final boolean explicitParameterOrder;
    private final String inputMessage;
    private final String outputMessage;

    /**
     * @param parameterOrder the parameter names separated by white space; may be null
     * @param explicitParameterOrder whether the order came from a parameterOrder attribute
     */
    public WSPortTypeOperation(String name, String parameterOrder, boolean explicitParameterOrder,
                               String inputMessage, String outputMessage) {
        this.name = name;
        this.explicitParameterOrder = explicitParameterOrder;
        this.inputMessage = inputMessage;
        this.outputMessage = outputMessage;
        if (parameterOrder == null) {
            this.parameterOrder = null;
        } else {
            StringTokenizer tokens = new StringTokenizer(parameterOrder);
            this.parameterOrder = new String[tokens.countTokens()];
            for (int i = 0; i < this.parameterOrder.length; i++) {
                this.parameterOrder[i] = tokens.nextToken();
            }
        }
    }

    public String getName() {
        return name;
    }

    /** @return the parameter names in order, or null when the operation has none known */
    public String[] getParameterOrder() {
        return parameterOrder;
    }

    public boolean isExplicitParameterOrder() {
        return explicitParameterOrder;
    }

    public String getInputMessage() {
        return inputMessage;
    }

    public String getOutputMessage() {
        return outputMessage;
    }
}
