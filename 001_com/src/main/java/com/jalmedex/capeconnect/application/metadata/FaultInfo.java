/*
 * Declares the metadata for one fault of an operation: its name, message type, part name, element
 * and type QNames, exception class name, and owning OperationInfo.
 */
package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * FaultInfo maintains information on a fault's
 * wsdl metadata
 * 
 */
public interface FaultInfo extends Bindable, PropertySupport, Serializable {

    QName getMessageType();
    void setMessageType( QName aMessageType );
    
    OperationInfo getOperation();
    void setOperation(OperationInfo anOperation);
    
    String getName();
    void setName(String aString);

    // XML names attached to faults
    QName getElementName();
    void setElementName( QName aName );

    QName getTypeName();
    void setTypeName( QName aName );

    String getPartName();
    void setPartName( String aPartName );

    /**
     * Holds the exception class as a String, whereas Faults maps Class objects to faults.
     */
    String getClassName();
    void setClassName( String aClassName );

}
