package com.jalmedex.capeconnect.application.metadata.impl;

import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.utils.DefaultPropertySupport;

import javax.xml.namespace.QName;

/**
 * One fault of an operation: the WSDL fault name, its message, the XML names
 * of its part and the Java class it maps to. Base implementation suitable for
 * any binding type.
 */
public class FaultInfoImpl extends DefaultPropertySupport implements FaultInfo {

    private String name;
    private QName messageType;
    private OperationInfo operation;
    private QName elementName;
    private QName typeName;
    private String partName;
    private String className;

    /**
     * Fixed at construction and has no setter.
     */
    private final String bindingType;

    /**
     * @param aName        the WSDL name of the fault
     * @param aBindingType the binding type (namespace of the WSDL binding extension)
     */
    public FaultInfoImpl(String aName, String aBindingType) {
        this.name = aName;
        this.bindingType = aBindingType;
    }

    public String getBindingType() {
        return bindingType;
    }

    public QName getMessageType() {
        return messageType;
    }

    public void setMessageType(QName aMessageType) {
        this.messageType = aMessageType;
    }

    public OperationInfo getOperation() {
        return operation;
    }

    public void setOperation(OperationInfo anOperation) {
        this.operation = anOperation;
    }

    public String getName() {
        return name;
    }

    public void setName(String aString) {
        this.name = aString;
    }

    public QName getElementName() {
        return elementName;
    }

    public void setElementName(QName aName) {
        this.elementName = aName;
    }

    public QName getTypeName() {
        return typeName;
    }

    public void setTypeName(QName aName) {
        this.typeName = aName;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String aPartName) {
        this.partName = aPartName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String aClassName) {
        this.className = aClassName;
    }

    public String toString() {
        return "FaultInfo[" + name + ",element=" + elementName + ",type=" + typeName + ",class=" + className + "]";
    }
}
