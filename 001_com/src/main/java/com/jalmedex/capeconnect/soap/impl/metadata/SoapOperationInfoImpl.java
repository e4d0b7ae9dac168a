/*
 * Holds the SOAP action and optional style of one WSDL operation; when no style is set, it uses
 * the default of the binding the operation belongs to.
 */
package com.jalmedex.capeconnect.soap.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.impl.OperationInfoImpl;
import com.jalmedex.capeconnect.soap.metadata.SoapBindingInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;

public class SoapOperationInfoImpl extends OperationInfoImpl implements SoapOperationInfo {

  /**
   * Null when the WSDL declares no action for the operation.
   */
  private String soapAction;
  private Style style;

  public SoapOperationInfoImpl(String name) {
    super( name, "http://schemas.xmlsoap.org/wsdl/soap/");
  }

  public String getSoapAction() {
    return soapAction;
  }

  public void setSoapAction(String soapAction) {
    this.soapAction = soapAction;
  }

  public Style getStyle() {
    // With no style of its own and a binding without a default, the result is DOCUMENT; before a
    // binding is attached it is null.
    Style result = this.style;
    if (result == null && getBindingInfo() != null)
		result = ((SoapBindingInfo) getBindingInfo()).getDefaultStyle();
    return result;
  }

  public void setStyle(Style style) {
    this.style = style;
  }
}
