/*
 * Translates the SOAP extensibility elements of a javax.wsdl Definition into the SOAP metadata
 * objects: binding style and transport, per-operation soapAction and style, how input/output
 * message parts map to body or header arguments, fault settings and port addresses. Each handler
 * checks the element type first and returns false (or null for ports) when it is not its SOAP
 * element, so the caller can offer it to other handlers. Data shared across operations is kept as
 * ServiceInfo properties: a map from soapAction to operations and a set of header names declared
 * only by type. The input/output and body handlers read the operation's style, so an explicit
 * operation style counts only if the operation extension was handled first.
 */
package com.jalmedex.capeconnect.soap.impl.metadata;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.BindingInfo;
import com.jalmedex.capeconnect.application.metadata.BindingTypeProvider;
import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.wsdl.DefaultExtensionHandler;
import com.jalmedex.capeconnect.soap.metadata.SoapBindingInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapFaultInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapInputOutputInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;
import com.jalmedex.capeconnect.soap.metadata.Use;
import com.jalmedex.capeconnect.soap.saaj.CCName;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

/**
 * Handler for extensions of the WSDL definition for SOAP
 * service definitions.
 */
public class SoapExtensionHandler extends DefaultExtensionHandler {

  /**
   * A prop to indicate if we have a map of SOAP actions against operations.
   */
  public static final String PROP_SOAPACTION_MAP = "_soap_action_map_";

  /**
   * A prop to indicate that we have headers that are arguments.
   */
  public static final String PROP_ARG_HEADERS = "_soap_arg_headers_";

  private static final Logger logger = LogControl.getLogger(SoapExtensionHandler.class);

  private final static I18NHelper resources = I18NHelper.getInstance(SoapExtensionHandler.class);

  /**
   * One stateless provider is shared by all handler instances.
   */
  private final static BindingTypeProvider provider = new SoapBindingTypeProvider();

  /**
   * @return TypeProvider Gets the TypeProvider for WSDL service definitions.
   */
  public BindingTypeProvider getBindingTypeProvider() { return provider; }


  /**
   * Called to perform an action associated with a WSDL definitions
   * binding extensibility element.
   *
   * @param binding A WSDL binding definition.
   * @param aBindingExtElem A binding extension element.
   * @param schemaManager A wrapper for access to schemas.
   * @param aBindingInfo The binding info object being built up
   * @return True if the handler dealt with the extension, or false if it is
   *  unknown.
   * @throws MetaDataException If there is a problem with the binding extension.
   */
  public boolean handleBindingExtension( final Binding binding, final ExtensibilityElement aBindingExtElem, final SchemaManager schemaManager,
                                              final BindingInfo aBindingInfo)
      throws MetaDataException {

    // Only soap:binding is handled here; other binding extensions are left to other handlers.
    if (!(aBindingExtElem instanceof SOAPBinding))
      return false;

    SOAPBinding soapBinding = (SOAPBinding) aBindingExtElem;
    SoapBindingInfo soapInfo = (SoapBindingInfo) aBindingInfo;

    soapInfo.setDefaultStyle( Style.fromString( soapBinding.getStyle()));
    // With SoapBindingInfoImpl, a missing transport becomes the SOAP HTTP URI.
    soapInfo.setTransportURI( soapBinding.getTransportURI());

    return true;
  }

  /**
   * Called to perform an action associated with a WSDL definitions
   * binding operation extensibility element.
   */
  public boolean handleBindingOperationExtension( final BindingOperation bindingOp, final ExtensibilityElement aBindingOpExtElem,
                                              final OperationInfo opInfo, final BindingInfo bindingInfo)
      throws MetaDataException {

    if (!(aBindingOpExtElem instanceof SOAPOperation))
      return false;

    SOAPOperation soapOp = (SOAPOperation) aBindingOpExtElem;
    SoapBindingInfo soapInfo = (SoapBindingInfo) bindingInfo;

    if (soapOp != null) {
      SoapOperationInfo soapOpInfo = (SoapOperationInfo) opInfo;

      String soapAction = soapOp.getSoapActionURI();
      if (soapAction != null) {
        soapOpInfo.setSoapAction( soapAction);

        ServiceInfo serviceInfo = opInfo.getBindingInfo().getServiceInfo();
        // The map is created on the first soapAction seen for the service, and one action can name
        // several operations, kept as a growing array.
        Map map = (Map) serviceInfo.getProperty( PROP_SOAPACTION_MAP);
        if (map == null) {
          serviceInfo.setProperty( PROP_SOAPACTION_MAP, map = new HashMap());
          map.put( soapAction, new OperationInfo[] { opInfo});
        }
        else {
          OperationInfo[] ops = (OperationInfo[]) map.get( soapAction);
          map.put( soapAction, ArrayUtils.append( ops, opInfo));
        }
      }
      else if ("http://schemas.xmlsoap.org/soap/http".equals( soapInfo.getTransportURI())) {
      }

      // An operation-level style overrides the binding default only when the attribute is present.
      String style = soapOp.getStyle();
      if (style != null)
        soapOpInfo.setStyle(Style.fromString( style));
    }

    return true;
  }

  /**
   * Called to perform an action associated with a WSDL definitions
   * SOAP binding operation input/output extensibility element.
   */
  public boolean handleBindingOpInOutExtension( final Definition def, final ExtensibilityElement anExtensibilityElement, final InputOutputInfo aInputOutputInfo)
      throws MetaDataException {

    if (anExtensibilityElement instanceof SOAPBody) {
      handleSOAPBody( (SOAPBody) anExtensibilityElement, aInputOutputInfo);
    }
    else
      if (anExtensibilityElement instanceof SOAPHeader) {
      handleSOAPHeader( def, (SOAPHeader) anExtensibilityElement, aInputOutputInfo);
    }
    else
      return false;

    SoapInputOutputInfo soapIO = (SoapInputOutputInfo) aInputOutputInfo;

    // RPC bodies need a wrapper element. For operation "getQuote", the input gets
    // {namespace}getQuote and the output gets {namespace}getQuoteResponse, unless a name was
    // already set.
    if (((SoapOperationInfo) soapIO.getOperation()).getStyle() == Style.RPC &&
        soapIO.getBodyElementName() == null) {
      String localName = soapIO.getOperation().getName();
      if (!soapIO.isInput())
        localName = localName + "Response";
      soapIO.setBodyElementName( new QName( soapIO.getNamespace(), localName));
    }

    return true;
  }

  /*
   * Process the SOAPBody entry.
   */
  private void handleSOAPBody( final SOAPBody soapBody, final InputOutputInfo aInputOutputInfo)
      throws MetaDataException  {

    SoapInputOutputInfo soapInfo = (SoapInputOutputInfo) aInputOutputInfo;

    // A use value that Use.fromString does not recognise is rejected rather than ignored.
    String use = soapBody.getUse();
    if (use != null) {
      Use useValue = Use.fromString( use);
      if (useValue == null)
        throw new MetaDataException( resources.msg( "soapexthandler.invalid.use", use));
      else
        soapInfo.setUse( useValue);
    }

    // Encoding is recorded only for encoded use, and only the first listed encoding style is kept.
    if (soapInfo.getUse() == Use.ENCODED) {
      List encoding = soapBody.getEncodingStyles();

      if (encoding != null && encoding.size() > 0)
        soapInfo.setEncoding( (String) encoding.get(0));
    }

    String namespaceURI = soapBody.getNamespaceURI();
    if (namespaceURI != null)
      soapInfo.setNamespace(namespaceURI);

    // If a list of parts is specified, we must only allow those parts
    // in the messages. If null, then we don't care about parts.
    List parts = soapBody.getParts();
    // There are three cases. A null parts list makes an accept-all set whose contains and remove
    // always succeed and whose size stays 0, so every argument is bound. An empty list leaves
    // partSet null, so no argument is bound. A non-empty list binds only the named parts.
    Set partSet = null;

    if (parts == null)
      partSet = new HashSet() {
        public boolean contains( Object o) { return true; }
        public boolean remove( Object o) { return true; }
      };
    else
      if (parts.size() > 0)
        partSet = new HashSet( parts);

    if (partSet != null) {
      ArgumentInfo[] args = aInputOutputInfo.getArgs();
      Style style = ((SoapOperationInfo) aInputOutputInfo.getOperation()).getStyle();

      for (int i=0; i < args.length; i++) {
        ArgumentInfo arg = args[i];

        // A successful remove both selects the argument and deletes the part name, so whatever
        // remains afterwards is a listed part with no argument.
        if (partSet.remove( arg.getPartName())) {
          // For document style, the part's element is used
          if (style == Style.DOCUMENT) {
            // Document style: the part's element becomes the XML name, and the element name is
            // cleared.
            arg.setXmlName( arg.getElementName());
            arg.setElementName(null);
          }
          else
            arg.setXmlName( new QName( arg.getPartName()));

          arg.bind();
        }
      }

      // Any unmatched parts are an error
      if (partSet.size() > 0)
        throw new MetaDataException( resources.msg( "soapexthandler.invalid.parts",
            aInputOutputInfo.getMessageName(), partSet.toString()));
    }
  }

  /*
   * Process the SOAPHeader entry.
   */
  private void handleSOAPHeader( final Definition def, final SOAPHeader soapHeader, final InputOutputInfo aInputOutputInfo)
      throws MetaDataException  {

    SoapInputOutputInfo soapInfo = (SoapInputOutputInfo) aInputOutputInfo;

    // A header naming a different message than this input/output is skipped before any part or use
    // checks.
    QName messageName = soapHeader.getMessage();
    if (messageName == null) {
      throw new MetaDataException( resources.msg( "soapexthandler.missing.header.message"));
    }
    else {
      if (!messageName.equals( aInputOutputInfo.getMessageName()))
        return;
    }

    String partName;
    Use useValue;
    ArgumentInfo headerArg;

    ArgumentInfo[] args = aInputOutputInfo.getArgs();

    partName = soapHeader.getPart();

    if (partName == null) {
      throw new MetaDataException( resources.msg( "soapexthandler.missing.header.part", messageName));
    }

    headerArg = null;
    // The first argument whose part name matches is taken.
    for (int i=0; i < args.length; i++)
      if (partName.equals( args[i].getPartName())) {
        headerArg = args[i];
        break;
      }

    if (headerArg == null) {
      throw new MetaDataException( resources.msg( "soapexthandler.nomatching.header.part", partName, messageName));
    }

    // Mark the matching argument as a header
    headerArg.setIsHeader(true);
    // The argument is marked and bound before its use, message and part are checked, so a later
    // exception leaves it marked as a header.
    headerArg.bind();

    String use = soapHeader.getUse();

    if (use == null)
      throw new MetaDataException( resources.msg( "soapexthandler.header.missing.use", partName, messageName));
    else {
      useValue = Use.fromString( use);
      if (useValue == null)
        throw new MetaDataException( resources.msg( "soapexthandler.header.invalid.use", use, partName, messageName));
    }

    String namespaceURI = soapHeader.getNamespaceURI();
    // This overwrites any namespace set from the soap:body on the same input/output, so whichever
    // element is handled last wins.
    if (namespaceURI != null)
      soapInfo.setNamespace(namespaceURI);

    // The message and part are resolved from the definition to learn whether the part declares an
    // element or only a type.
    Message message = def.getMessage( messageName);
    if (message == null)
      throw new MetaDataException( resources.msg( "soapexthandler.header.missing.message", messageName));

    Part part = message.getPart( partName);
    if (part == null)
      throw new MetaDataException( resources.msg( "soapexthandler.header.missing.part", messageName, partName));

    // Set the XML name to be that of the part's element, if it declares one
    headerArg.setElementName(null);
    if (part.getElementName() != null) {
      headerArg.setXmlName( part.getElementName());
    }
    else {
      // The part only declares a type; fall back to the part name
      logger.warning( resources.msg( "soapexthandler.header.type.warn", part.getTypeName()));
      // A type-only part has no element to name it, so an unqualified part name is used, and it is
      // recorded in the service-wide PROP_ARG_HEADERS set.
      headerArg.setXmlName( new QName( "", part.getName()));

      // Record such headers in ServiceInfo.getProperty( PROP_ARG_HEADERS),
      // which will be a Set of CCNames.
      ServiceInfo service = aInputOutputInfo.getOperation().getBindingInfo().getServiceInfo();
      Set known = (Set) service.getProperty( PROP_ARG_HEADERS);

      if (known == null)
        service.setProperty( PROP_ARG_HEADERS, known = new HashSet());

      known.add( CCName.createName( headerArg.getXmlName(), null));
    }
  }

  public boolean handleBindingOpFaultExtension( final ExtensibilityElement anExtensibilityElement, final FaultInfo aFaultInfo)
      throws MetaDataException {

    if (!(anExtensibilityElement instanceof SOAPFault))
      return false;

    SoapFaultInfo soapInfo = (SoapFaultInfo) aFaultInfo;

    SOAPFault soapFault = (SOAPFault) anExtensibilityElement;

    String namespaceURI = soapFault.getNamespaceURI();
    if (namespaceURI != null)
      soapInfo.setNamespace(namespaceURI);

    // The default element name uses the namespace just set. For example, namespace urn:x and part
    // "err" give {urn:x}err.
    if (soapInfo.getElementName() == null)
      soapInfo.setElementName(new QName( soapInfo.getNamespace(), soapInfo.getPartName()));

    List encoding = soapFault.getEncodingStyles();

    if (encoding != null && encoding.size() > 0)
      soapInfo.setEncoding( (String) encoding.get(0));

    // Use is checked last, so an invalid value throws after the namespace, element name and
    // encoding have already been applied.
    String use = soapFault.getUse();

    if (use != null) {
      Use useValue = Use.fromString( use);
      if (useValue == null)
        throw new MetaDataException( resources.msg( "soapexthandler.invalid.use", use));
      soapInfo.setUse( useValue);
    }

    return true;
  }

  /**
   * Only soap:address yields a port, named after the WSDL port with the address location as its
   * endpoint; any other element returns null.
   */
  public PortInfo handlePortExtension( final Port aPort, final ExtensibilityElement anExtElement) {
    PortInfo portInfo = null;

    if (anExtElement instanceof SOAPAddress) {
      portInfo = getBindingTypeProvider().createPortInfo( aPort.getName());
      SOAPAddress address = (SOAPAddress) anExtElement;
      portInfo.setEndpoint( address.getLocationURI());
    }

    return portInfo;
  }
}
