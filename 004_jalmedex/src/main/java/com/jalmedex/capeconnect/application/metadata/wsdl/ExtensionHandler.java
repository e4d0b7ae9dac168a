package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;

/**
 * Extensions define the specifics of service representation in a WSDL document unique to a
 * particular binding protocol. The perhaps best known example is a SOAP binding: The
 * protocol binding in a WSDL document describes a SOAP representation for an operation,
 * for example which SOAP RPC headers should be used or which service style (document or 
 * RPC) should be used. The actual extension updates the WebServiceMetaData structure
 * to contain this additional binding specific information about the service in question.
 * SOAP is the most commonly used SOAP extension, but other extensions like MIME
 * binding are possible as well. This interface defines the operations that need to be implemented
 * for each extension of interest. If one or more of these methods doesn't do anything (e.g. active
 * just for port extensions but not for binding extensions), provide an empty implementation
 *
 */
public interface ExtensionHandler
{  
  /**
   * Return additional WSMD information supported by the port extension. 
   * 
   * @param aPort
   * @param extElem
   * @throws MetaDataException
   */
  public void handlePortExtension(Port aPort, ExtensibilityElement extElem, SchemaManager aSchemaManager, BindingInfo aBindingInfo, Set loggingState) throws MetaDataException;  

  /**
   * Return additional WSMD information supported by the SOAP binding extension, e.g. which
   * transport and service style is being used.
   * 
   * @param aBinding
   * @param extElem - the SOAP binding extension element, to be further analyzed
   * @param aSchemaManager - for accessing schema information defined in the WSDL document
   * @param aBindingInfo - the WSMD to be populated with additional information gathered by this handler.
   * @param loggingState - used to suppress to many logging statements.
   * @throws MetaDataException
   * @return returns true if the WSDL contained an extension information.
   */
  public boolean handleBindingExtension(Binding aBinding, ExtensibilityElement extElem, SchemaManager aSchemaManager, BindingInfo aBindingInfo, Set loggingState) throws MetaDataException;

  /**
   * Return additional WSMD information supported by the SOAP binding operation extension. 
   * 
   * @param aBindingOp
   * @param extElem -
   *            the SOAP binding operation extension element
   * @param aOpInfo
   * @throws MetaDataException
   */
  public void handleBindingOperationExtension(BindingOperation aBindingOp, ExtensibilityElement extElem, OperationInfo aOpInfo, BindingInfo bindingInfo, Set loggingState)
      throws MetaDataException;

  /**
   * Return additional WSMD information supported by the SOAP body extension.
   * 
   * @param anExtensibilityElement
   *            - the SOAP body extension element
   * @param aInputOutputInfo
   */
  public void handleBindingOpInOutExtension(ExtensibilityElement anExtensibilityElement, InputOutputInfo aInputOutputInfo, Set loggingState) 
    throws  MetaDataException;

  /**
   * Return additional WSMD information supported by the SOAP fault extension.
   * 
   * @param anExtensibilityElement
   * @param aFaultInfo
   * @throws MetaDataException
   */
  public void handleBindingOpFaultExtension(ExtensibilityElement anExtensibilityElement, FaultInfo aFaultInfo, Set loggingState) 
      throws MetaDataException;
  
  /**
   * handle port extension (e.g. SOAPAddress)
   * @param aPort
   * @param anExtElement
   */
  public PortInfo handlePortExtension(Port aPort, ExtensibilityElement anExtElement);
}
