package com.jalmedex.capeconnect.application.metadata.wsdl;

import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.Style;
import com.jalmedex.capeconnect.application.metadata.Use;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.List;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

/**
 * This class implements the native SOAP bindings described by the WSDL specification.
 * In most WSDL documents these are the most relevant extension elements not explicitly
 * handled by XBD but which nevertheless determine the eventual SOAP message 
 * constructed.
 * 
 */
class SoapExtensionHandler extends DefaultExtensionHandler
{
  private static final Logger logger = LogControl.getLogger(SoapExtensionHandler.class);
  
  /*
   * Constant data
   */
  private final static I18NHelper resources = I18NHelper.getInstance(SoapExtensionHandler.class);
  
  /**
   * Namespace URI used when referencing HTTP as a SOAP transport element
   */
  public static final String URI_SOAPHTTP = "http://schemas.xmlsoap.org/soap/http";
  
  /**
   * Namespace URI used when referencing the SOAP 1.1 WSDL elements
   */
  public static final String URI_WSDLSOAP11 = "http://schemas.xmlsoap.org/wsdl/soap/";

  /*
   * Element QNames
   */
  private static final QName QNAME_SOAPBODY           = new QName(URI_WSDLSOAP11, "body");
  private static final QName QNAME_SOAPBINDING        = new QName(URI_WSDLSOAP11, "binding");
  private static final QName QNAME_SOAPOPERATION      = new QName(URI_WSDLSOAP11, "operation");
  private static final QName QNAME_SOAPADDRESS        = new QName(URI_WSDLSOAP11, "address");
  private static final QName QNAME_SOAPHEADER         = new QName(URI_WSDLSOAP11, "header");
  private static final QName QNAME_SOAPFAULT          = new QName(URI_WSDLSOAP11, "fault");
  private static final QName QNAME_SOAPHEADERFAULT    = new QName(URI_WSDLSOAP11, "headerfault");
  
  /**
   * Returns the QName of the SOAP address element
   */
  public QName getSoapAddressQName()
  {
    return QNAME_SOAPADDRESS;
  }
  
  /**
   * Returns the QName of the SOAP binding element
   */
  public QName getSoapBindingQName()
  {
    return QNAME_SOAPBINDING;
  }
  
  /**
   * Returns the QName of the SOAP body element
   */
  public QName getSoapBodyQName()
  {
    return QNAME_SOAPBODY;
  }

  /**
   * Returns the QName of the SOAP operation element
   */
  public QName getSoapOperationQName()
  {
    return QNAME_SOAPOPERATION;
  }
  
  /**
   * Returns the QName of the SOAP header element
   */
  public QName getSoapHeaderQName()
  {
    return QNAME_SOAPHEADER;
  }  

  /**
   * Returns the QName of the SOAP fault element
   */
  public QName getSoapFaultQName()
  {
    return QNAME_SOAPFAULT;
  }
  
  /**
   * Returns the QName of the SOAP header fault element
   */
  public QName getSoapHeaderFaultQName()
  {
    return QNAME_SOAPHEADERFAULT;
  }

  /**
   * Every element in the SOAP namespace is routed here, so any element other than a SOAPBinding
   * makes the cast throw ClassCastException.
   */
  public boolean handleBindingExtension(
      Binding aBinding, 
      ExtensibilityElement extElem, 
      SchemaManager aSchemaManager, 
      BindingInfo aBindingInfo, Set loggingState) throws MetaDataException
  {
    // retrieve information about the binding
    SOAPBinding soapBinding = (SOAPBinding)extElem;
    // NB style information is only interesting if the operations don't explicitly define their own
    aBindingInfo.setDefaultStyle(Style.fromString(soapBinding.getStyle()));   
    // The stored transport URI is what handleBindingOperationExtension compares with URI_SOAPHTTP,
    // so the binding must be handled before its operations for the SOAP action warning to fire.
    aBindingInfo.setTransportURI(soapBinding.getTransportURI());
    return true;
  }

  public void handleBindingOperationExtension(BindingOperation aBindingOp, 
      ExtensibilityElement extElem, 
      OperationInfo aOpInfo, 
      BindingInfo aBindingInfo, 
      Set loggingState) throws MetaDataException
  {
    // additional information about the operation
    SOAPOperation soapOp = (SOAPOperation)extElem;
    
    // Casting null yields null, so a null element is skipped; any other non-SOAPOperation element
    // throws ClassCastException.
    if (soapOp != null)
    {
      String soapAction = soapOp.getSoapActionURI();
      // A missing soapAction leaves the operation's action unchanged; the warning is not
      // deduplicated through loggingState, so it repeats for every such HTTP operation.
      if (soapAction != null)
        aOpInfo.setSoapAction(soapAction);
      else if (URI_SOAPHTTP.equals(aBindingInfo.getTransportURI()))
      {
        // a SOAP action is expected for the HTTP transport
        logger.warning(resources.msg("soapexthandler.warn.soapaction", aOpInfo.getName()));
      }
      // service style determines whether the operation or the binding is RPC or DOCUMENT style
      String style = soapOp.getStyle();
      // A null style leaves the operation style unset, so the binding default applies.
      if (style != null)
        aOpInfo.setStyle(Style.fromString(style));
    }
  }

  public void handleBindingOpInOutExtension(ExtensibilityElement extElem, InputOutputInfo aInputOutputInfo, Set loggingState) 
      throws  MetaDataException
  {    
    // Other SOAP elements, such as soap:header, fall to the else branch instead of throwing.
    if (extElem instanceof SOAPBody)
    {
      // declare how arguments are encoded
      SOAPBody soapBody = (SOAPBody)extElem;
      String use = soapBody.getUse();
      // setUse must run before the ENCODED check below; when use is absent, that check sees
      // whatever use aInputOutputInfo already held.
      if (use != null)
        aInputOutputInfo.setUse(Use.fromString(use));
      // if we have SOAP encoding declared as the use feature then use this style as well
      if (aInputOutputInfo.getUse() == Use.ENCODED)
      {
        List encodingStyles = soapBody.getEncodingStyles();
        // Only the first encoding style is kept; if two URIs are listed, the second is dropped.
        if ((encodingStyles != null) && (encodingStyles.size() > 0))
          aInputOutputInfo.setEncoding((String)encodingStyles.get(0));
      }

      // message part restriction
      List parts = soapBody.getParts();
      // namespace
      String namespaceURI = soapBody.getNamespaceURI();
      if (namespaceURI != null)
        aInputOutputInfo.setNamespace(namespaceURI);
      // Parts are passed on but not applied; restrictArgsToParts only logs them.
      restrictArgsToParts(aInputOutputInfo, parts, loggingState);
    }
    else
    {
      QName extElemType = extElem.getElementType();
      // Deduplicated by element QName, so each unsupported type warns once per loggingState set.
      if (!loggingState.contains(extElemType))
      {
        logger.warning(resources.msg("soapexthandler.warn.ignoring.extelem", extElemType));
        loggingState.add(extElemType);
      }
    }
  }
 
  
  /**
   * Implement the binding operation fault extension checking. We are only looking
   * for information regarding the encoding/use/namespace that is required for this particular
   * fault.
   */
  public void handleBindingOpFaultExtension(ExtensibilityElement extElem, FaultInfo aFaultInfo, Set loggingState) 
      throws MetaDataException
  {
    SOAPFault soapFault = (SOAPFault)extElem;
    if (soapFault != null)
    {
      // declare how the fault message is encoded
      List encodingStyles = soapFault.getEncodingStyles();
      // Same first-style-only rule as for soap:body, but here the encoding is stored whatever the
      // use is.
      if ((encodingStyles != null) && (encodingStyles.size() > 0))
        aFaultInfo.setEncoding((String)encodingStyles.get(0));
      String use = soapFault.getUse();
      if (use != null)
        aFaultInfo.setUse(Use.fromString(use));
      
      // check for a namespace overwrite
      String namespaceURI = soapFault.getNamespaceURI();
      if (namespaceURI != null)
        aFaultInfo.setNamespace(namespaceURI);
    }
  }
  
  /**
   * Handle a SOAP address extension instance.
   */
  public PortInfo handlePortExtension(Port aPort, ExtensibilityElement anExtElement)
  {
    PortInfo portInfo = null;
    
    // Any other port extension yields null rather than an exception.
    if (anExtElement instanceof SOAPAddress)
    {
      portInfo = MetaDataFactory.newInstance().createPortInfo(aPort.getName());
      SOAPAddress address = (SOAPAddress)anExtElement;
      portInfo.setEndpoint(address.getLocationURI());
    }
    return portInfo;
  }
  
  /**
   * Message part restrictions (the parts attribute of soap:body) are not applied;
   * if parts are declared, this is logged once at debug level.
   *
   * @param inOutInfo
   * @param parts
   * @param loggingState
   */
  protected void restrictArgsToParts(InputOutputInfo inOutInfo, List parts, Set loggingState)
      throws MetaDataException
  {    
    // The key is the String "soap:body", which cannot equal the QName entries held in the same
    // set; an empty but non-null parts list still triggers the message.
    if (parts != null && logger.isDebugEnabled() && (!loggingState.contains("soap:body")))
    {
      logger.debug(resources.msg("soapexthandler.warn.ignoring.soapbodyparts"));
      loggingState.add("soap:body");
    }
  }
}
