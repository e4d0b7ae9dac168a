package com.jalmedex.capeconnect.soap.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.impl.FaultInfoImpl;
import com.jalmedex.capeconnect.soap.metadata.SoapFaultInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;
import com.jalmedex.capeconnect.soap.metadata.Use;

/**
 * SOAP-specific information of a WSDL fault (the soap:fault element).
 */
public class SoapFaultInfoImpl extends FaultInfoImpl implements SoapFaultInfo {

  private String encoding;
  /**
   * Null until a soap:fault supplies a namespace.
   */
  private String namespace;
  /**
   * Defaults to LITERAL, and setUse(null) restores it, so getUse never returns null.
   */
  private Use use = Use.LITERAL;
  private Style style;

  public SoapFaultInfoImpl(String name) {
    super( name, "http://schemas.xmlsoap.org/wsdl/soap/");
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public Use getUse() {
    return use;
  }

  public void setUse(Use use) {
    this.use = use == null ? Use.LITERAL : use;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public Style getStyle() {
    return style;
  }

  public void setStyle(Style style) {
    this.style = style;
  }
}
