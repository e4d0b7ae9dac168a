/*
 * Declares a mutable description of one fault through paired getters and setters: its name,
 * encoding, use, namespace, style, element and type QNames, and message part name.
 */
package com.jalmedex.capeconnect.application.metadata;

import javax.xml.namespace.QName;

public interface FaultInfo 
{ 
    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getEncoding();

    public abstract void setEncoding(String encoding);

    public abstract Use getUse();

    public abstract void setUse(Use use);

    public abstract String getNamespace();

    public abstract void setNamespace(String namespace);

    public abstract Style getStyle();

    public abstract void setStyle(Style style);

    public abstract QName getElementName();

    public abstract void setElementName(QName elementName);

    public abstract QName getTypeName();

    public abstract void setTypeName(QName typeName);

    public abstract String getPartName();

    public abstract void setPartName(String partName);
    
    /**
     * The fault's Java class is kept here as a name string, whereas Faults.addFaultMapping ties a
     * FaultInfo to a loaded Class.
     */
    public abstract String getClassName();
    
    public abstract void setClassName(String className);
}
