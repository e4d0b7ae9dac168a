/*
 * Carries the SOAP body settings of one WSDL input or output message, filled in by the SOAP
 * extension handler: encoding, namespace, use and the body element name.
 */
package com.jalmedex.capeconnect.soap.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.impl.InputOutputInfoImpl;
import com.jalmedex.capeconnect.soap.metadata.SoapInputOutputInfo;
import com.jalmedex.capeconnect.soap.metadata.Use;

import javax.xml.namespace.QName;

/**
 * SOAP-specific input/output information of a WSDL operation.
 */
public class SoapInputOutputInfoImpl extends InputOutputInfoImpl implements SoapInputOutputInfo {

  private String encoding;
  /**
   * Taken from soap:body and possibly replaced by a soap:header namespace; null when neither
   * supplies one.
   */
  private String namespace;
  /**
   * Defaults to LITERAL, and setUse restores that default when given null.
   */
  private Use use = Use.LITERAL;
  /**
   * Set explicitly or derived by the extension handler for RPC operations; otherwise null.
   */
  private QName bodyElementName;

  public SoapInputOutputInfoImpl(String name, boolean isInput) {
    super( name, isInput, "http://schemas.xmlsoap.org/wsdl/soap/");
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public Use getUse() {
    return use;
  }

  public void setUse(Use use) {
    this.use = use == null ? Use.LITERAL : use;
  }

  /**
   * Usually the operation element name defaulted by adding "Response" for
   * result messages of RPC style.
   * @return QName
   */
  public QName getBodyElementName() {
    return bodyElementName;
  }

  public void setBodyElementName(QName name) {
    this.bodyElementName = name;
  }
}
