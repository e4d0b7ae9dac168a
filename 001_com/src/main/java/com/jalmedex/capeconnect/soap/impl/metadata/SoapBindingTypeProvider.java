/*
 * Supplies the generic WSDL metadata builder with the SOAP implementations of ports, bindings,
 * faults, input/output messages and operations. Every metadata object created for a SOAP binding
 * can therefore be cast to its SOAP interface by the extension handler.
 */
package com.jalmedex.capeconnect.soap.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.BindingTypeProvider;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;

import javax.xml.namespace.QName;

public class SoapBindingTypeProvider implements BindingTypeProvider {

  public PortInfo createPortInfo( final String name) {
    return new SoapPortInfoImpl( name);
  }

  public BindingInfo createBindingInfo( final QName name) {
    return new SoapBindingInfoImpl( name);
  }

  public FaultInfo createFaultInfo( final String  name) {
    return new SoapFaultInfoImpl( name);
  }

  /**
   * isInput is passed through; the extension handler uses it to decide whether an RPC body name
   * gets the Response suffix.
   */
  public InputOutputInfo createInputOutputInfo( final String name, final boolean isInput) {
    return new SoapInputOutputInfoImpl( name, isInput);
  }

  public OperationInfo createOperationInfo( final String name) {
    return new SoapOperationInfoImpl( name);
  }
}
