/*
 * Provides a builder SPI whose hooks do nothing except track the WSDL components currently being
 * visited. The begin hooks for service, port, port type, port-type operation, binding and binding
 * operation push the component onto a list, and the matching end hooks remove it. Subclasses that
 * override those hooks must call super to keep the list correct. getParentComponent then searches
 * the list from the most recent entry for the nearest enclosing component of a given type. The
 * builder is expected to call init before any hook and to call begin and end in nested pairs.
 */
package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;

/**
 * Base Service Info Builder. Sub-classes need only override the methods in which they are interested.
 *
 */
public class BaseServiceInfoBuilderSpi implements ServiceInfoBuilderSpi
{
  /**
   * Used as a stack of enclosing components, newest last. The input, output and fault hooks push
   * nothing, so those elements are never found by getParentComponent.
   */
  private final List stack = new ArrayList(6);
  private ServiceInfoBuilder serviceInfoBuilder;

  public void init(final ServiceInfoBuilder aServiceInfoBuilder)
  {
    this.serviceInfoBuilder = aServiceInfoBuilder;
  }

  public void beginDefinition(final Definition aWsdl11Defn) throws MetaDataException {}

  public void endDefinition(final Definition aWsdl11Defn,  final ServiceInfo[] aServices) throws MetaDataException  {}

  protected ServiceInfoBuilder getServiceInfoBuilder()
  {
    return this.serviceInfoBuilder;
  }

  public void beginService(final Service aService, final ServiceInfo aServiceInfo) throws MetaDataException
  {
    // Clearing here drops any components left from an earlier service whose end hooks were not all
    // reached, so each service starts with an empty stack.
    this.stack.clear();
    this.stack.add(aService);
  }

  public void endService(final Service aService, final ServiceInfo aServiceInfo) throws MetaDataException
  {
    // remove(Object) drops the first equal entry; with properly nested calls, that is the one
    // pushed by the matching begin hook.
    this.stack.remove(aService);
  }

  public void beginPort(final Port aPort, final PortInfo aPortInfo) throws MetaDataException
  {
    this.stack.add(aPort);
  }

  public void endPort(final Port aPort, final PortInfo aPortInfo) throws MetaDataException
  {
    this.stack.remove(aPort);
  }

  public void beginPortType(final PortType aPortType, final BindingInfo aBindingInfo) throws MetaDataException
  {
    this.stack.add(aPortType);
  }

  public void endPortType(final PortType aPortType, final BindingInfo aBindingInfo) throws MetaDataException
  {
    this.stack.remove(aPortType);
  }

  public void beginPortTypeOperation(final Operation aPortTypeOperation, final OperationInfo aOperationInfo) throws MetaDataException
  {
    this.stack.add(aPortTypeOperation);
  }

  public void endPortTypeOperation(final Operation aPortTypeOperation, final OperationInfo aOpInfo) throws MetaDataException
  {
    this.stack.remove(aPortTypeOperation);
  }

  /**
   * The input, output and fault hooks are empty extension points for subclasses and do not touch
   * the stack.
   */
  public void beginPortTypeInput(final Input aPortTypeInput, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
  }

  public void endPortTypeInput(final Input aPortTypeInput, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
  }

  public void beginPortTypeOutput(final Output aPortTypeOutput, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
  }

  public void endPortTypeOutput(final Output aPortTypeOutput, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
  }

  public void beginPortTypeFault(final Fault aFault, final FaultInfo aFaultInfo) throws MetaDataException
  {
  }

  public void endPortTypeFault(final Fault aFault, final FaultInfo aFaultInfo) throws MetaDataException
  {
  }

  public void beginBinding(final Binding aBinding, final BindingInfo aBindingInfo) throws MetaDataException
  {
    this.stack.add(aBinding);
  }

  public void endBinding(final Binding aBinding, final BindingInfo aBindingInfo) throws MetaDataException
  {
    this.stack.remove(aBinding);
  }

  public void beginBindingOperation(final BindingOperation aBindingOperation, final OperationInfo aOpInfo) throws MetaDataException
  {
    this.stack.add(aBindingOperation);
  }

  public void endBindingOperation(final BindingOperation aBindingOperation, final OperationInfo aOpInfo) throws MetaDataException
  {
    this.stack.remove(aBindingOperation);
  }

  public void beginBindingOperationInput(final BindingInput aBindingInput, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
  }

  public void endBindingOperationInput(final BindingInput aBindingInput, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
  }

  public void beginBindingOperationOutput(final BindingOutput aBindingOutput, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
  }

  public void endBindingOperationOutput(final BindingOutput aBindingOutput, final InputOutputInfo aInputOutputInfo) throws MetaDataException
  {
  }

  public void beginBindingFault(final BindingFault aBindingFault, final FaultInfo aFaultInfo) throws MetaDataException
  {
  }

  public void endBindingFault(final BindingFault aBindingFault, final FaultInfo aFaultInfo) throws MetaDataException
  {
  }

  /**
   * Finds the innermost component currently being processed that is an instance of the given class.
   */
  protected Object getParentComponent(final Class aClass)
  {
    // Walks from the top of the stack down. With a stack of Service, Port, Binding,
    // BindingOperation, asking for Port.class skips BindingOperation and Binding and returns the
    // Port; asking for a type that is not present returns null.
    for(int i = this.stack.size();--i>=0;)
    {
      final Object component = this.stack.get(i);

      // isAssignableFrom also matches subclasses and implementations, so passing an interface type
      // such as Port finds any object that implements it.
      if(aClass.isAssignableFrom(component.getClass()))
      {
        return component;
      }
    }

    return null;
  }

}
