/*
 * Describes one input or output message: its ordered arguments, encoding, namespace, use, message
 * type and free-form properties. The args array is never null, because null is replaced by a
 * shared empty array, so loops over it need no check. bindJavaTypes resolves Java classes for
 * every argument in order. getPartIndexFor finds an argument's position by matching local names.
 */
package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.JavaHoldersMap;
import com.jalmedex.capeconnect.application.metadata.Use;
import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.Name;

/**
 * Implementation of InputOutputInfo.
 *
 * @see com.jalmedex.capeconnect.application.metadata.InputOutputInfo
 */
public class InputOutputInfoImpl implements InputOutputInfo {

    /**
     * Shared by all instances as the replacement for null; being zero-length, it has no elements
     * to change.
     */
    public static final ArgumentInfo[] NO_ARGS = new ArgumentInfo[0];

    private ArgumentInfo[] args = NO_ARGS;

    private String encoding;

    private String namespace;

    /**
     * LITERAL unless set otherwise, and setUse maps null back to LITERAL.
     */
    private Use use = Use.LITERAL; 

    private final boolean input;

    private String messageType;

    private Map properties; // Lazily instantiated

    /**
     * Constructor.
     */
    public InputOutputInfoImpl(ArgumentInfo[] args, boolean isInput) {
        this.input = isInput;
        this.args = (args == null) ? NO_ARGS : args;
    }

    public String getMessageType() {
        // A null message type reads back as the string default.
        return messageType == null ? "default" : messageType; 
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public ArgumentInfo[] getArgs() {
        return args;
    }

    public boolean isInput() {
        return input;
    }

    public void setArgs(ArgumentInfo[] args) {
        this.args = (args == null) ? NO_ARGS : args;
    }

    /**
     * @return the preferred encoding or null
     * @see com.jalmedex.capeconnect.application.metadata.InputOutputInfo#getEncoding()
     */
    public String getEncoding() {
        return this.encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    /**
     * @see com.jalmedex.capeconnect.application.metadata.InputOutputInfo#getNamespace()
     */
    public String getNamespace() {
        return this.namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Use getUse() {
        return this.use;
    }

    public void setUse(Use use) {
        this.use = use == null ? Use.LITERAL : use;
    }

    /**
     * Method bindJavaTypes.
     *
     * @param aXmlJavaTypeMap XmlJavaTypeMap
     */
    public void bindJavaTypes(XmlJavaTypeMap aXmlJavaTypeMap, JavaHoldersMap aJavaHoldersMap) {

        for (int i = 0; i < args.length; i++) {
            // Each argument's mode must be set before this call, since holder types are resolved
            // only for non-IN arguments.
            args[i].bindJavaType(aXmlJavaTypeMap, aJavaHoldersMap);
        }
    }

    /**
     * @param aNodeName
     * @return the index in the parts of an argument that is that node.
     */
    public int getPartIndexFor(Name aNodeName) {
        for (int i = 0; i < args.length; i++) {
            // Only local names are compared and namespaces are ignored; if two parts share a local
            // name, the first one wins. Example: for parts a, b, c and node b this returns 1.
            if(args[i].getXmlName().getLocalPart().equals(aNodeName.getLocalName())) {
                return i;
            }
        }
        return -1;
    }

    public Object getProperty(String name) {
        // Returns null both for a missing name and when no property was ever set.
        return this.properties == null ? null : this.properties.get(name);
    }

    public void setProperty(String name, Object value) {
        if (this.properties == null) {
            this.properties = new HashMap(11);
        }
        this.properties.put(name, value);
    }

}
