/*
 * Writes a call's arguments into header and body XML writers, and reads them back from a SOAP
 * method element into the call's parameter list. The other methods rely on the context, message
 * and operation metadata that init stores, together with two flags it reads from the application
 * context. When reading, getOrderedArgs first pairs each expected argument with a child element,
 * using document or RPC rules. deserializeArgs then reads each value through the XmlReader. The
 * serializer factory chosen for an argument is cached in that ArgumentInfo's properties.
 * Attachment arrays wait in the message context until writeAttachments moves them into the
 * message.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.SerializationConfig;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.AttachmentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.soap.ArgumentSerializationHelper;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;
import com.jalmedex.capeconnect.soap.saaj.CCSoapElement;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.serialization.xml.dom.XmlWriterImpl;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.xml.dom.CCElement;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.Text;

public class DefaultArgumentSerializationHelper implements ArgumentSerializationHelper
{
  private static final Logger logger = LogControl.getLogger(DefaultArgumentSerializationHelper.class);
  private static final I18NHelper resources = I18NHelper.getInstance(DefaultArgumentSerializationHelper.class);

  /**
   * Property key under which writeArg caches the chosen SerializerFactory on each ArgumentInfo.
   */
  protected static final String PROP_SERIALIZER_FACTORY = "das_ser_factory";
  protected static final String PROP_DESERIALIZER_FACTORY = "das_deser_factory";

  /**
   * Init-param key, false by default; when true, writeArg declares the argument's namespace as the
   * default namespace on the current element and drops its prefix.
   */
  public static final String PROP_DEFAULTNS_IN_BODY = "docstyle.useDefaultNSOnBodyElement";


  // instance fields...
  private SOAPMessageContext soapContext;
  private SoapOperationInfo opInfo;
  private SOAPMessage soapMessage;

  /**
   * Taken from SerializationConfig.isMapAllToElement; when true, xsi:type output is switched off
   * and writeArg writes no wrapping argument element.
   */
  private boolean isElementOnly;
  private boolean doUseDefaultNSInBody;


  ///
  /// ArgumentSerializationHelper implementation...
  ///

  public void init(SOAPMessageContext soapCtx, SOAPMessage soapMessage, SoapOperationInfo opInfo) throws SOAPException
  {
    this.soapContext = soapCtx;
    this.soapMessage = soapMessage;
    this.opInfo = opInfo;

    // default settings ...
    ApplicationContext appCtx = getApplicationContext();
    // With no application context, or no descriptor or config, both flags keep their false
    // defaults.
    if (appCtx != null)
    {
      Map _initParms = appCtx.getInitParams();
      this.doUseDefaultNSInBody = TypeUtils.getboolean(_initParms.get(PROP_DEFAULTNS_IN_BODY), false);

      ApplicationDescriptor appDesc = appCtx.getApplicationDescr();
      if (appDesc != null)
      {
        SerializationConfig config = appDesc.getSerializationConfig();
        if (config != null)
        {
          this.isElementOnly = config.isMapAllToElement();
        }
      }
    }
  }

  public ApplicationContext getApplicationContext()
  {
    // The stored context must also implement CallContext, otherwise this cast throws
    // ClassCastException.
    return ((CallContext)soapContext).getApplicationContext();
  }

  public SOAPMessageContext getSOAPMessageContext()
  {
    return soapContext;
  }

  public OperationInfo getOperationInfo()
  {
    return opInfo;
  }

  public SOAPMessage getSOAPMessage()
  {
    return soapMessage;
  }

  public void serializeArgs(XmlWriter headerWriter, XmlWriter bodyWriter, WSCall aCall, String encodingStyle, InputOutputInfo inputOutputInfo, boolean isRequest)
    throws SerializationException, SOAPException
  {
    // take into account for elementOnlyCompatible based features
    if (isElementOnly)
    {
      // The header writer may be null when the message has no header; the body writer is always
      // required.
      if (headerWriter != null)
        headerWriter.setWriteXsiType(false);
      bodyWriter.setWriteXsiType(false);
    }

    // The body writer's type mapping is also used for header arguments.
    TypeMapping typeMapping = bodyWriter.getSerializationContext().getTypeMapping();
    ArgumentInfo[] argInfos = inputOutputInfo.getArgs();

    int argCount = argInfos.length;
    for (int _index = 0; _index < argCount; _index++)
    {
      ArgumentInfo _arg = argInfos[_index];
      Object _argValue;
      try
      {
        // Parameters are fetched by position, so the call's parameter order must match the order
        // of argInfos.
        _argValue = aCall.getParameter(_index);
      }
      catch (WSCallException ex)
      {
        String msg = resources.msg("soapdecoder.error.reading_param_data",
            new Object[]{new Integer(_index), _arg.getPartName(), _arg.getXmlName(),
                         _arg.getXmlType(), _arg.getJavaType(), ex.getMessage()});
        if (logger.isDebugEnabled())
        {
          logger.debug(msg, ex);
        }
        throw new SOAPExceptionImpl(msg, ex);
      }

      // header arguments go to the header writer, all others to the body
      serializeSingleArg(_arg.isHeader() ? headerWriter : bodyWriter, encodingStyle, _argValue, _arg, typeMapping, isRequest);
    }
  }

  /**
   * Extension point for subclasses; the default ignores encodingStyle and writes the argument
   * directly.
   */
  protected void serializeSingleArg(XmlWriter writer, String encodingStyle, Object argValue, ArgumentInfo argInfo, TypeMapping typeMapping, boolean isRequest) throws SerializationException
  {
    writeArg(writer, argValue, argInfo, typeMapping, isRequest);
  }

  public void deserializeArgs(XmlReader headerReader, XmlReader bodyReader, WSCall aCall, SOAPElement methodElement, InputOutputInfo inputOutputInfo, String encodingStyle, boolean isRequest) throws SerializationException, SOAPException
  {
    // The array is index-aligned with inputOutputInfo.getArgs(), and any slot may be null.
    SOAPElement[] soapArgs = getOrderedArgs(inputOutputInfo, methodElement);
    try
    {
      // do document deserialization
      ArgumentInfo[] _args = inputOutputInfo.getArgs();
      if (_args.length > 0)
      {
        // loop through the args and deserialize each one with the readers;
        // an argument whose element is missing is added as null.
        for (int i = 0; i < _args.length; i++)
        {
          ArgumentInfo _arg = _args[i];
          Class _argType = _arg.getJavaType();
          if (_argType == null)
          {
              _argType = Object.class;
          }

          // An element that is not a CCSoapElement makes this cast fail, and the Throwable handler
          // below wraps that failure in a SOAPExceptionImpl.
          CCSoapElement _element = (CCSoapElement)soapArgs[i];
          Object _deserArg = null;
          // Attachments are checked before the null test, so decodeAttachment may receive a null
          // element; the default implementation throws.
          if (_args[i].isAttachment())
          {
            _deserArg = decodeAttachment(_element, _arg.getAttachmentInfo(), encodingStyle);
          }
          else if (_element != null)
          {
            Name _jaxname = _element.getElementName();
            QName _qname = new QName(_jaxname.getURI(), _jaxname.getLocalName());

            // verify the element is there...
            if (bodyReader.enterElement (_qname) == null)
            {
              // A missing argument element still adds a null parameter, so later parameters keep
              // their positions.
              aCall.addParameter(null);
              continue;
            }

            // optional inner element wrapping the value
            QName elementName = _arg.getElementName();
            if (elementName != null)
            {
              if (bodyReader.enterElement(elementName) == null)
              {
                aCall.addParameter(null);
                // The outer argument element was already entered and must be left before moving
                // on.
                bodyReader.leaveElement();
                continue;
              }
            }

            // A null name reads the content of the element just entered, converting the argument's
            // XML type to its Java type.
            _deserArg = bodyReader.readObject(null, _arg.getXmlType(), _argType);

            if (elementName != null)
              bodyReader.leaveElement();

            bodyReader.leaveElement(); // leave the argument element
          }
          else if (_arg.isHeader() && headerReader != null)
          {
            // Header arguments are read only when no body element was paired with them; an absent
            // header leaves the value null.
            QName headerName = headerReader.enterElement(_arg.getXmlName());
            if (headerName != null)
            {
              _deserArg = headerReader.readObject(null, _arg.getXmlType(), _argType);
            }
            headerReader.leaveElement();
          }
          // Each argument adds exactly one parameter, either here or on the continue paths, so the
          // call ends with one parameter per argument.
          aCall.addParameter(_deserArg);
        }
      }
    }
    catch (SOAPException e)
    {
      // A SOAPException is rethrown as is, so it is not wrapped twice; any other Throwable is
      // wrapped below.
      throw e;
    }
    catch (Throwable e)
    {
      if (logger.isDebugEnabled())
        logger.debug("error in argument deserialization: " + e.getMessage(), e);
      throw new SOAPExceptionImpl(resources.msg("soapdecoder.error.deserialization",e.getMessage()), e);
    }
  }


  ///
  /// Serialization impl
  ///

  protected void writeArg(XmlWriter writer, Object _argValue, ArgumentInfo _arg, TypeMapping typeMapping, boolean isRequest) throws SerializationException
  {
    CCSerializer serializer = null;
    // The lookup first tries the Java type with the XML type, then the XML type alone. If both
    // return null, a null factory is cached and the lookup runs again on the next call.
    SerializerFactory factory = getCachedSerializerFactory(_arg);
    if (factory == null)
    {
      factory = typeMapping.getSerializer(_arg.getJavaType(), _arg.getXmlType());
      if (factory == null)
      {
        factory = typeMapping.getSerializer(null, _arg.getXmlType());
      }
      cacheSerializerFactory(_arg, factory);
    }

    if (factory != null)
    {
      // The factory is asked for the "cc-dom-mech" mechanism and the result is cast to
      // CCSerializer; without a factory the serializer stays null when passed to writeObject.
      serializer = (CCSerializer)factory.getSerializerAs("cc-dom-mech");
    }

    // write it out!
    if (! isElementOnly)
        writer.startElement(_arg.getXmlName());
    // This needs XmlWriterImpl to reach the current DOM element, and it is skipped for the empty
    // namespace. In element-only mode no argument element was started, so the element changed is
    // whichever one is current.
    if (doUseDefaultNSInBody && !"".equals(_arg.getXmlName().getNamespaceURI()) && writer instanceof XmlWriterImpl)
    {
      CCElement el = (CCElement) ((XmlWriterImpl) writer).getCurrentElement();
      el.addNamespacePrefix("", _arg.getXmlName().getNamespaceURI());
      el.setPrefix(null);
    }
    // The optional inner wrapper element, matching the one deserializeArgs enters.
    QName elementName = _arg.getElementName();
    if (elementName != null)
        writer.startElement(elementName);

    writer.writeObject(_argValue, serializer);

    if (elementName != null)
        writer.endElement();
    if (! isElementOnly)
        writer.endElement();
  }


  // ////////////////////////////////////////////////////////////////////////////
  //
  // Deserialization impl
  //
  // ////////////////////////////////////////////////////////////////////////////

  private static final SOAPElement[] NO_ARGS = {};

  protected SOAPElement[] getOrderedArgs(InputOutputInfo anInOutInfo, SOAPElement aMethodElement) throws SOAPException
  {
    ArgumentInfo[] _expectedArgs = anInOutInfo.getArgs();
    int _expectedNumOfArgs = _expectedArgs.length;

    if (_expectedNumOfArgs == 0)
    {
      return NO_ARGS;
    }

    SOAPElement[] _result = new SOAPElement[_expectedNumOfArgs];
    // In document style only one slot is filled. For example, args [header, body, attachment] give
    // [null, methodElement, null]. If every argument is a header or attachment, an all-null array
    // comes back even when the method element is null.
    if (opInfo.getStyle() == Style.DOCUMENT)
    {
      //
      // document style: the method element is assigned to the first
      // argument that is neither an attachment nor a header.
      //
      for (int i = 0; i < _result.length; i++)
      {
        ArgumentInfo arg = _expectedArgs[i];
        if (arg.isAttachment() || arg.isHeader())
        {
          continue;
        }
        if (aMethodElement != null)
        {
          // the first non-attachment/non-header is the one...
          _result[i] = aMethodElement;
          break;
        }
        else
        {
          throw new SOAPException(resources.msg("soapdecoder.error.missing.method.element"));
        }
      }
      return _result;
    }
    else
    {
      // In RPC style, children are matched to parts by name. After the first name that fails to
      // match, each later child goes to the slot given by the running child count. For example,
      // children x, y, z that match no part fill slots 0, 1 and 2.
      if (aMethodElement != null)
      {
        Iterator _children = aMethodElement.getChildElements();
        int _elemCounter = 0;
        boolean _namesInRequestMatchWsdl = true;
        while (_children.hasNext())
        {
          Node _node = (Node)_children.next();
          if (_node instanceof Text)
          {
            // this is whitespace, so ignore
            continue;
          }

          int _index = _elemCounter;
          if (_elemCounter == 0 || _namesInRequestMatchWsdl)
          {
            Name _nodeName = ((SOAPElement)_node).getElementName();
            _index = anInOutInfo.getPartIndexFor(_nodeName);
            if (_index < 0)
            {
              _namesInRequestMatchWsdl = false;
              _index = _elemCounter;
            }
          }

          try
          {
            // An ArrayIndexOutOfBoundsException from too many children is reported as an
            // excessive-arguments error.
            _result[_index] = (SOAPElement)_node;
            _elemCounter++;
          }
          catch (RuntimeException _ex)
          {
            throw new SOAPExceptionImpl(resources.msg("soapdecoder.error.excessive.args", opInfo.getName() , _ex.getMessage()), _ex);
          }
        }
        // The count is checked only once positional placement has been used; while names keep
        // matching, missing children simply leave null slots.
        if (_elemCounter != _expectedNumOfArgs && !_namesInRequestMatchWsdl)
        {
          throw new SOAPException(resources.msg("soapdecoder.error.arg.mismatch", opInfo.getName()));
        }
      }
      else
      {
        throw new SOAPException(resources.msg("soapdecoder.error.missing.method.element"));
      }
      return _result;
    }
  }


  ///
  /// Attachments Processing
  ///

  /**
   * Decodes an attachment argument. This implementation does not support
   * attachments and always throws; subclasses override it.
   */
  protected Object decodeAttachment(CCSoapElement value, AttachmentInfo attachmentInfo, String encodingStyle) throws SOAPException
  {
    // override me
    throw new SOAPException(resources.msg("soapdecoder.attachment.not.supported", this.getClass().getName()));
  }

  /**
   * Set the given MIME attachemntParts container to the current message context.
   * The container depends on whether the context is the request or response
   * message.
   */
  protected void setAttachments(boolean isRequest, AttachmentPart[] attachments)
  {
    // Requests and responses use separate context properties, so their attachments do not mix.
    getSOAPMessageContext().setProperty(isRequest ? "_ac_req_attachs" : "_ac_res_attachs", attachments);
  }

  protected AttachmentPart[] getAttachments(boolean isRequest)
  {
    return (AttachmentPart[])getSOAPMessageContext().getProperty(isRequest ? "_ac_req_attachs" : "_ac_res_attachs");
  }

  /**
   * Add the cached attachment parts to the current message.
   * @param isRequest true if the message is a request, false if it is a response.
   */
  protected void writeAttachments(boolean isRequest)
  {
    AttachmentPart[] attachments = getAttachments(isRequest);

    // A null or empty array leaves the message untouched.
    if (attachments == null || attachments.length == 0)
    {
      return;
    }

    // clean up the attachments so it doesn't persist in the SOAPMessageContext
    setAttachments(isRequest, null);

    SOAPMessage message = getSOAPMessage();
    for (int i = 0; i < attachments.length; i++)
    {
      // Parts are added in array order.
      message.addAttachmentPart(attachments[i]);
    }
  }


  ///
  /// Cached serializers
  ///

  protected void cacheSerializerFactory(ArgumentInfo _arg, SerializerFactory factory)
  {
    // The factory is kept on the ArgumentInfo itself, so the cache lives as long as that
    // argument's metadata.
    _arg.setProperty(PROP_SERIALIZER_FACTORY, factory);
  }

  protected SerializerFactory getCachedSerializerFactory(ArgumentInfo _arg)
  {
    return (SerializerFactory)_arg.getProperty(PROP_SERIALIZER_FACTORY);
  }
}
