package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.BindingTypeProvider;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.xml.schema.som.SchemaManager;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;

/**
 * Handler for extensibility elements.
 * 
 * 
 */
public interface ExtensionHandler
{
  /**
   * Returns the BindingTypeProvider used to create BindingInfo's for Port's.
   * 
   * @return BindingTypeProvider, or null if not applicable.
   */
  BindingTypeProvider getBindingTypeProvider();

  /**
   * Will be called on port based extensibility elements. It does not reflect
   * extensions at lower level (operation/input/fault etc);
   * 
   * @param aPort
   *          the Port
   * @param anExtElem
   *          the wsdl:port extensibility element.
   * @return the PortInfo for this extensibility element, or null if not known.
   * @throws MetaDataException
   *           if the extension is known, but bad.
   */
  PortInfo handlePortExtension(Port aPort, ExtensibilityElement anExtElem) throws MetaDataException;

  /**
   * Will be called on binding based extensibility elements. It does not reflect
   * extensions at lower level (operation/input/fault etc);
   * 
   * @param aBinding
   *          a Binding.
   * @param aBindingExtElem
   *          the binding extension element.
   * @param aCompiler
   *          Schema compiler for processing XML Schema.
   * @param aBindingInfoImpl
   *          the BindingInfo to update.
   * @return true if the extension has been processed.
   * @throws MetaDataException
   *           if a problem occurs.
   */
  boolean handleBindingExtension(Binding aBinding, ExtensibilityElement aBindingExtElem,
      SchemaManager aCompiler, BindingInfo aBindingInfoImpl) throws MetaDataException;

  /**
   * Will be called on binding operation based extensibility elements.
   * 
   * @param aBindingOperation
   *          the BindingOperation the extension belongs to.
   * @param anExtElem
   *          the extensibility element.
   * @param aOperationInfo
   *          the operation details we build/update.
   * @param aBindingInfo
   *          The binding info for this operation.
   * @return true if the extension has been processed.
   * @throws MetaDataException
   *           if the extension is known, but bad.
   */
  boolean handleBindingOperationExtension(BindingOperation aBindingOperation,
      ExtensibilityElement anExtElem, OperationInfo aOperationInfo, BindingInfo aBindingInfo)
      throws MetaDataException;

  /**
   * Handle an wsdl:input/output extension element within a wsdl:bindingOperation
   * element.
   * 
   * @param aDefinition
   *          The wsd:definition the extension appears within.
   * @param anExtElem
   *          The extensibility element to be handled.
   * @param aInputOutputInfo
   *          the InputOutputInfo we are constructing.
   * @return true if the extension has been processed.
   * @throws MetaDataException
   *           if the extension is known, but bad.
   */
  boolean handleBindingOpInOutExtension(Definition aDefinition, ExtensibilityElement anExtElem,
      InputOutputInfo aInputOutputInfo) throws MetaDataException;

  /**
   * Handle an wsdl:fault extension element within a wsdl:bindingOperation
   * element.
   * 
   * @param anExtElem
   *          The extensibility element to be handled.
   * @param aFaultInfo
   *          the FaultInfo we are constructing.
   * @return true if the extension has been processed.
   * @throws MetaDataException
   *           if the extension is known, but bad.
   */
  boolean handleBindingOpFaultExtension(ExtensibilityElement anExtElem, FaultInfo aFaultInfo)
      throws MetaDataException;
}
