/*
 * Ties an operation's name to its input, output and fault messages and to the name of the
 * component it came from. setName passes the name through a NamesSet and keeps the unmapped name
 * as the component name. When one-way calls are allowed and the output has no parts and there are
 * no faults, the operation counts as one-way. In that case getOutputMessage hides the output,
 * which also leaves it out of getMessages. equals compares names by value but messages and the
 * fault array by reference.
 */
package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract Operation representation.  This is used to both link together a set
 * of input/output messages (this is centre to the partial-order structure that WSDL
 * requires) but also for grouping Ports.
 *
 */

public class OperationImpl implements Operation
{

    private String name;
    private String compName;
    private boolean allowOneways;
    private Message input;
    private Message output;
    /**
     * Starts as an empty array, and setFaultMessages keeps it non-null, so isOneway and
     * getMessages can read its length.
     */
    private Message[] faults = new Message[0];
    private String parameterOrder;
    /**
     * DefinitionImpl.getMessages collects messages only from operations where this stays true.
     */
    private boolean hasUniqueMessages = true;
   
    public OperationImpl(String name, NamesSet names, boolean allowOneways)
    {
        setName(name,names);
        setOneways(allowOneways);
    }

    public OperationImpl(
        String name,
        NamesSet names,
        boolean allowOneways,
        String compName,
        Message input,
        Message output,
        Message[] faults)
    {
        setName(name,names);
        setOneways(allowOneways);
        setComponentName(compName);
        setInputMessage(input);
        setOutputMessage(output);
        setFaultMessages(faults);
    }

    protected void setName(String name, NamesSet names)
    {
        // If either argument is null, the name is stored as given and the component name is left
        // unchanged.
        if (null!=name && null!=names)
        {
            // keep track of outer name for java operation binding
            setComponentName(name);
            // The stored name becomes whatever names.getName returns, while compName keeps the
            // name as it was passed in.
            name = names.getName(name);
        }
        this.name = name;
    }

    protected void setOneways(boolean oneways)
    {
        this.allowOneways = oneways;
    }


    protected void setComponentName(String name) {
        this.compName = name;
    }

    protected void setInputMessage(Message input)
    {
        this.input = input;
    }

    protected void setOutputMessage(Message output)
    {
        this.output = output;
    }

    protected void setFaultMessages(Message[] faults)
    {
        this.faults = null==faults?new Message[0]:faults;
    }


    public String getName()
    {
        return name;
    }

    public String getComponentName() {
        // Falls back to the stored name when no component name was set, for example when setName
        // got a null NamesSet.
        return compName==null?getName():compName;
    }

    public Message getInputMessage()
    {
        return input;
    }

    public Message getOutputMessage()
    {
        // For a one-way operation the stored output is hidden, so getMessages leaves it out as
        // well.
        return isOneway()?null:output;
    }

    public Message[] getFaultMessages()
    {
        return faults;
    }

    /**
     * Messages come in the order input, output, then faults.
     */
    public Message[] getMessages()
    {
        List /*<Message>*/ messageList = new ArrayList(10);

        if (null != getInputMessage())
        {
            messageList.add(getInputMessage());
        }

        if (null != getOutputMessage())
        {
            messageList.add(getOutputMessage());
        }

        if (null != getFaultMessages())
        {
            Message[] faults = getFaultMessages();
            for (int i = 0; i < faults.length; i++)
                messageList.add(faults[i]);

        }
        return (Message[])messageList.toArray(new Message[messageList.size()]);
    }

    public boolean isOneway()
    {
        // For example, with oneways allowed, an output with 0 parts and no faults gives true, and
        // adding one fault gives false.
        return allowOneways && ((null==output || 0==output.getPartCount())
           && (null==faults || 0==faults.length));
    }

    public boolean hasUniqueMessages() {
        return hasUniqueMessages;
    }
    
    /**
     * This is the setter, an overload that shares the getter's name.
     */
    public void hasUniqueMessages(boolean hasUniqueMessages) {
        this.hasUniqueMessages = hasUniqueMessages;
    }
    
    public String getParameterOrder() {
        return parameterOrder;
    }
    
    public void setParameterOrder(String parameterOrder) {
        this.parameterOrder = parameterOrder;
    }

    // comparisons

    public int compareTo(Object o)
    {
        return getName().compareTo(((Operation)o).getName());
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof OperationImpl))
        {
            return false;
        }

        OperationImpl other = (OperationImpl)obj;

        // Messages and the fault array are compared by reference, so two operations holding equal
        // but distinct fault arrays are not equal.
        return (getName()==null ? other.getName()==null : getName().equals(other.getName()))
            && getInputMessage()==other.getInputMessage()
            && getOutputMessage()==other.getOutputMessage()
            && getFaultMessages()==other.getFaultMessages();
    }

    public int hashCode()
    {
        // Uses the same fields as equals, and faults.hashCode is the array's identity hash, which
        // matches the reference test there.
        return (name==null?0:name.hashCode())
            + (input==null?0:input.hashCode())
            + (output==null?0:output.hashCode())
            + (faults==null?0:faults.hashCode());
    }

}
