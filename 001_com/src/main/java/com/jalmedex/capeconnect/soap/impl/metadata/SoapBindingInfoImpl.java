/*
 * Holds SOAP-specific binding metadata and an index that maps an incoming body element's QName to
 * the operation it invokes. Default style and transport URI fall back to document style and the
 * SOAP HTTP transport when unset. addOperation derives the dispatch key from the operation's style
 * and input arguments, and also records the operation under its own namespace-qualified name and
 * its local name. getOperationByElementName reads that index, treating a null and an empty
 * namespace as interchangeable. Operations without an input are only passed to the base class and
 * never indexed.
 */
package com.jalmedex.capeconnect.soap.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.impl.BindingInfoImpl;
import com.jalmedex.capeconnect.soap.metadata.SoapBindingInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapInputOutputInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Map;

import javax.xml.namespace.QName;

public class SoapBindingInfoImpl extends BindingInfoImpl
    implements SoapBindingInfo {

  private final static I18NHelper resources = I18NHelper.getInstance(SoapBindingInfoImpl.class);

  private Style defaultStyle;
  private String transportURI = "http://schemas.xmlsoap.org/soap/http";
  /**
   * Keys are both message element QNames and operation QNames, each mapping to an operation; a
   * later operation producing the same key silently replaces the earlier one.
   */
  private final Map /* <QName,OperationInfo> */ operationsMap = CollectionsFactory.createMap(11);
  private final Map /* <String,QName> */ localNameToQnameMap = CollectionsFactory.createMap(11);

  public SoapBindingInfoImpl(QName name) {
    super(name, "http://schemas.xmlsoap.org/wsdl/soap/");
  }

  public Style getDefaultStyle() {
    // An unset style reads as DOCUMENT, so callers never see null.
    return defaultStyle == null ? Style.DOCUMENT : defaultStyle;
  }

  public void setDefaultStyle(Style aDefaultStyle) {
    defaultStyle = aDefaultStyle;
  }

  public String getTransportURI() {
    return transportURI;
  }

  public void setTransportURI(String transportURI) {
    // Null resets to the SOAP HTTP transport instead of being stored.
    this.transportURI = transportURI == null ? "http://schemas.xmlsoap.org/soap/http" : transportURI;
  }

  public void addOperation(OperationInfo operation) throws MetaDataException {
    // Checked before super.addOperation, so a non-SOAP operation never reaches the base binding.
    Assert.PreCondition(operation instanceof SoapOperationInfo, "must be SOAP operation for SOAP binding");

    super.addOperation(operation);
    SoapOperationInfo soapOp = (SoapOperationInfo) operation;

    String operationName = operation.getName();
    InputOutputInfo input = operation.getInput();

    if (input != null) {
      // The cast assumes a SOAP operation's input is always a SoapInputOutputInfo; its namespace
      // qualifies the operation name.
      QName operationQName = new QName(((SoapInputOutputInfo) input).getNamespace(), operationName);

      QName messageQName;

      // RPC style wraps the body in an element named after the operation, so the operation QName
      // is the dispatch key.
      if (soapOp.getStyle() == Style.RPC)
        messageQName = operationQName;
      else {
        // Document style dispatches on the single body part's element name.
        ArgumentInfo[] args = input.getArgs();
        if (args.length == 0)
          messageQName = createNoArgsDocumentQName();
        else if (args.length == 1)
          messageQName = args[0].getXmlName();
        else {
          // With several arguments, exactly one may be a body part. For example, two headers plus
          // one body part give that part's name, while two body parts throw.
          ArgumentInfo found = null;

          for (int i=0; i < args.length; i++)
            if (!args[i].isHeader() && !args[i].isAttachment()) {
              if (found != null)
                throw new MetaDataException(resources.msg("soapexthandler.binding.error.too_many_doc_parts",
                    new Integer(args.length), operation.getName(), getServiceInfo() != null ? getServiceInfo().getTargetNamespace() : "<UNKNOWN>"));
              found = args[i];
            }

          // All arguments are headers or attachments, so the message is treated like one without
          // arguments.
          if (found == null)
            messageQName = createNoArgsDocumentQName();
          else
            messageQName = found.getXmlName();
        }
      }

      // Every document operation with no body part shares the no-args key, so only the last one
      // added is found by it.
      operationsMap.put(messageQName, operation);
      // Also register the operation under its own qualified name
      operationsMap.put(operationQName, operation);

      // Feeds getQNameByLocalName; a duplicate operation name keeps the last namespace seen.
      localNameToQnameMap.put(operationName, operationQName);
    }
  }

  public OperationInfo getOperationByElementName(QName elementName) {
    OperationInfo opInfo = (OperationInfo) operationsMap.get(elementName);

    if (opInfo == null) {
      // On a miss, retry with the other empty form of the namespace (null versus ""), then cache
      // the hit under the requested name so the next lookup is direct.
      if (elementName.getNamespaceURI() == null) {
        QName alternateQName = new QName("", elementName.getLocalPart());
        opInfo = (OperationInfo) operationsMap.get(alternateQName);
        if (opInfo != null)
          operationsMap.put(elementName, opInfo);
      }
      else
      if ("".equals(elementName.getNamespaceURI())) {
        QName alternateQName = new QName(null, elementName.getLocalPart());
        opInfo = (OperationInfo) operationsMap.get(alternateQName);
        if (opInfo != null)
          operationsMap.put(elementName, opInfo);
      }
    }

    return opInfo;
  }

  public QName getQNameByLocalName( final String aLocalName) {
    return (QName) this.localNameToQnameMap.get(aLocalName);
  }

  /**
   * Shared key for document-style messages that carry no body part.
   */
  private QName createNoArgsDocumentQName() { return BindingInfo.QNAME_NO_ARGS; }
}
