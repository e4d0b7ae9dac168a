package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;

/**
 * InputOutputInfo objects provide information on an operations 
 * input or output message. 
 * 
 */
public interface InputOutputInfo extends Bindable, PropertySupport, Serializable 
{

    // constant denoting an 'default' (ie unspecified) binding type
    String DEFAULT_TYPE = "default";

    String getName();
    void setName( String aString );
    
    /**
     * Qualified name of the WSDL message, distinct from the plain String returned by getName.
     */
    QName getMessageName();
    void setMessageName( QName aMessageName );
    
    String getMessageType();
    void setMessageType( String aString );

    ArgumentInfo[] getArgs();

    /**
     * Replaces the whole argument array at once; there is no way to add a single argument.
     */
    void setArgs(ArgumentInfo[] someArgs);
   
    OperationInfo getOperation();
    void setOperation(OperationInfo anOperation);


    /**
     * Bind the inputs/outputs to the given java classes
     * 
     * @param someTypeMaps the xml to java type mappings
     * @param someHolderMaps the java holder type mappings
     */
    void bindJavaTypes(XmlJavaTypeMap someTypeMaps, JavaHoldersMap someHolderMaps);

    /**
     * find the part index for the given name, when
     * the name is a SOAP Name (contains prefix and namespaceuri)
     * 
     * @param aSOAPName the name to lookup
     * @return int the index for that name
     */
    int getPartIndexFor(Name aSOAPName);
    
    /**
     * Matches the isInput flag passed to BindingTypeProvider.createInputOutputInfo: true for an
     * input message, false for an output message.
     */
    boolean isInput();
 
}
