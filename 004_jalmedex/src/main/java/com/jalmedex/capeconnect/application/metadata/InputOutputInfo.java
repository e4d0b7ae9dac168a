/*
 * Describes one message of an operation: its ArgumentInfo array, message type, encoding,
 * namespace, use and named properties. isInput tells whether it is the input side or the output
 * side. bindJavaTypes takes the same type map and holders map that ArgumentInfo.bindJavaType
 * takes.
 */
package com.jalmedex.capeconnect.application.metadata;

import javax.xml.soap.Name;

public interface InputOutputInfo 
{
    public static final String DEFAULT_TYPE = "default";
    
    public abstract String getMessageType();

    public abstract void setMessageType(String messageType);

    public abstract ArgumentInfo[] getArgs();
    
    public abstract boolean isInput();

    public abstract void setArgs(ArgumentInfo[] args);
    
    public abstract String getEncoding();

    public abstract void setEncoding(String encoding);

    public abstract String getNamespace();

    public abstract void setNamespace(String namespace);

    public abstract Use getUse();

    public abstract void setUse(Use use);

    public abstract void bindJavaTypes(XmlJavaTypeMap mapping, JavaHoldersMap holdersMap);
    
    /**
     * Get the index into an array of parts that matches up with an argument element QName.
     */
    public abstract int getPartIndexFor(Name ref);
    
    public abstract Object getProperty(String name);
    
    public abstract void setProperty(String name, Object value);

}
