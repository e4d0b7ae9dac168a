/*
 * Supplies no-op defaults for WSDL extension handlers, so subclasses override only the hooks for
 * the elements they understand and inherit empty behaviour for the rest. Each default hook leaves
 * the passed metadata untouched. The binding hook reports that nothing was taken, and the
 * two-argument port hook builds no PortInfo. An anonymous empty subclass serves as the registry's
 * fallback for namespaces without a handler.
 */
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
 * This implementation of the ExtensionHandler interface serves as a base class for
 * specific ExtensionHandlers - the default implementation ignores the extension element.
 *
 */
public abstract class DefaultExtensionHandler implements ExtensionHandler
{
  protected DefaultExtensionHandler()
  {
    // nothing to do
  }

  /**
   * This overload receives the BindingInfo to populate, unlike the two-argument overload at the
   * end of the class.
   */
  public void handlePortExtension(Port aPort, ExtensibilityElement anExtElement, SchemaManager aSchemaManager, 
      BindingInfo aBindingInfo, Set loggingState) throws MetaDataException
    {
    // nothing to do
  }

  public boolean handleBindingExtension(Binding aBinding, 
      ExtensibilityElement aBindingExtElem, 
      SchemaManager aSchemaManager, 
      BindingInfo aBindingInfo, Set loggingState) throws MetaDataException
    {
    // False tells the caller that no binding information was gathered from the element.
    return false;
  }

  public void handleBindingOperationExtension(BindingOperation aBindingOp, 
      ExtensibilityElement aBindingOpExtElem, 
      OperationInfo aOpInfo, 
      BindingInfo aBindingInfo,
          Set loggingState) throws MetaDataException
    {
    // nothing to do
  }

  public void handleBindingOpInOutExtension(ExtensibilityElement anExtensibilityElement, InputOutputInfo aInputOutputInfo, Set loggingState) 
   throws  MetaDataException
    {
    // nothing to do
  }

  public void handleBindingOpFaultExtension(ExtensibilityElement anExtensibilityElement,
      FaultInfo aFaultInfo, Set loggingState) 
      throws  MetaDataException
    {
    // nothing to do
  }
  
  /**
   * Null means no PortInfo was built; the SOAP subclass builds one only for a SOAPAddress element.
   */
  public PortInfo handlePortExtension(Port aPort, ExtensibilityElement anExtensibilitElement)
  {
    // nothing to do
    return null;
  }
}
