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
 * Default extension handler. Simply returns <code>false</code> or
 * <code>null</code> from all methods.
 *
 */
public class DefaultExtensionHandler implements ExtensionHandler
{
  /**
   * Protected, so only subclasses or classes in this package can create one.
   */
  protected DefaultExtensionHandler()
  {
  }

  public BindingTypeProvider getBindingTypeProvider()
  {
    // Null means no BindingTypeProvider is offered for this extension.
    return null;
  }

  /**
   * Handles a wsdl:binding extensibility point.
   *
   * @param aBinding          a Binding.
   * @param aBindingExtElem   a Binding ExtensibilityElement.
   * @param aSchemaManager    the Schema compiler.
   * @param aBindingInfoImpl  the BindingInfo to update.
   * @return true if this binding has been processed. This will generally mean that you can also expect operation and
   * IO extensibility nodes to be generic (unless extended by you ;-).
   */
  public boolean handleBindingExtension(final Binding aBinding,
                                        final ExtensibilityElement aBindingExtElem,
                                        final SchemaManager aSchemaManager,
                                        final BindingInfo aBindingInfoImpl) throws MetaDataException
  {
    // False reports the element as unprocessed. Subclasses override only the extension kinds they
    // support and inherit this default for the rest.
    return false;
  }

  /**
   * Handles a wsdl:operation in the binding extensibility point.
   *
   * @param aBindingOperation          a BindingOperation.
   * @param aBindingOpExtElem a BindingOperation ExtensibilityElement.
   * @param aOperationInfo    the OperationInfo to update.
   */
  public boolean handleBindingOperationExtension(final BindingOperation aBindingOperation,
                                                 final ExtensibilityElement aBindingOpExtElem,
                                                 final OperationInfo aOperationInfo,
                                                 final BindingInfo aBindingInfo) throws MetaDataException
  {
    return false;
  }

  /**
   * Handles a wsdl:input or wsdl:output in a binding extensibility point.
   *
   * @param aDefinition               the wsdl Definition (for finding inline schema).
   * @param anExtensibilityElement    wsdl:input or wsdl:output in a binding extensibility point.
   * @param aInputOutputInfo          the InputOutputInfo to update.
   */
  public boolean handleBindingOpInOutExtension(final Definition aDefinition, final ExtensibilityElement anExtensibilityElement, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
    return false;
  }

  /**
   * Handles a wsdl:fault in a binding extensibility point.
   *
   * @param anExtensibilityElement    wsdl:fault in a binding extensibility point.
   * @param aFaultInfo                the FaultInfo to update.
   */
  public boolean handleBindingOpFaultExtension(final ExtensibilityElement anExtensibilityElement, final FaultInfo aFaultInfo) throws MetaDataException
  {
    return false;
  }

  /**
   * Handles a port ExtensibilityElement. This only deals with hierarchy based extensions (which shouldn't be used
   * in most cases;-). The operation extensibility element also has the port if you need it.
   *
   * @param aPort        the wsdl:port this extension is attached to.
   * @param anExtensibilitElement  the wsdl:port extensibility element.
   * @return the PortInfo to use (only criteria here is that the URI <-> PortInfo mapping needs to be consistent during
   * port discovery).
   */
  public PortInfo handlePortExtension(final Port aPort, final ExtensibilityElement anExtensibilitElement)
  {
    // Null means this handler supplies no PortInfo for the element.
    return null;
  }
}
