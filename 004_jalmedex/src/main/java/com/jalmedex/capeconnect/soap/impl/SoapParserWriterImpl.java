package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.saaj.CCSoapBody;
import com.jalmedex.capeconnect.soap.saaj.CCSoapEnvelope;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.saaj.CCSoapPart;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.capeconnect.transport.BadRequestException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCDOMParser;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Node;

/**
 * This class is documented in the {@link com.jalmedex.capeconnect.soap.SoapParserWriter}
 * interface.
 */
public class SoapParserWriterImpl implements SoapParserWriter {
  private static final I18NHelper resources = I18NHelper.getInstance(SoapParserWriterImpl.soapParserWriterImplClass == null ? (soapParserWriterImplClass = classForName("com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl")) : SoapParserWriterImpl.soapParserWriterImplClass);

  /** Flag used for debugging... prints XML to stdout if true */
  static boolean showXML = false;

  // Enable XML printing from the "showXML" system property
  static {
    try {
      String show = System.getProperty("showXML");
      if (show != null) showXML = TypeUtils.getboolean(show);
    } catch (Throwable t) {
    }
  }

  /**
   * Converts a CapeConnect message into a SOAPMessage instance set on the
   * message's call context, which is returned.
   *
   * @param aCCMessage  input CCMessage instance
   * @throws Exception  an exception thrown while the conversion is taking place
   *
   * @see com.jalmedex.capeconnect.soap.SoapParserWriter#messageToSoap(com.jalmedex.capeconnect.message.CCMessage)
   */
  public SOAPMessageContext messageToSoap(CCMessage aCCMessage) throws Exception {
    // Handle control message (message == null)
    if (aCCMessage == null) {
      SOAPMessageContext _ctx = (SOAPMessageContext) CallContextFactory.getCurrentContext();
      _ctx.setMessage(null);
      return _ctx;
    }        

    // Grab the current context from the message
    CallContext     _ctx = aCCMessage.getCallContext();
    SOAPMessageContext   mctx = (SOAPMessageContext) _ctx;
    SOAPMessage message = null;

    Cache cache = (Cache) cachePool.get();
    CCDOMParser parser = cache.parser;

    // Use application string intern table if it exists
    ApplicationContext _appCtx = _ctx.getApplicationContext();
    StringInternTable  _table  = _appCtx== null? null : _appCtx.getStringInternTable();
    parser.setInternTable(_table);
    parser.setOptions(3);
    
    // Parse XML message text
    String _msgText = aCCMessage.getRootPartText();
    CCElement element;
    try {
      if (showXML) System.out.println("\nmessageToSoap\n=============\n" + new XmlFormatter().formatXmlText(_msgText));
      parser.parseText(_msgText);
      element = (CCElement) parser.getDocument().getDocumentElement();
    }

    // Report parse failures as a bad request
    catch (Exception e) {
      throw new BadRequestException(resources.msg("soap.parser.error.badrequest", e.getMessage()), e);
    }

    // Reset the parser for reuse
    finally {
      parser.reset();
    }

    // Lookup supported SOAP constants based on namespace
    SAAJConstants _constants = SAAJUtils.getSoapConstants(element.getNamespaceURI());
    message = new CCSoapMessage(_constants);

    // Place the parsed envelope in the SOAP part
    CCSoapPart _soapPart = (CCSoapPart) message.getSOAPPart();
    _soapPart.setEnvelope(element);

    // Add attachments to SoapMessage
    if (aCCMessage.getAttachmentCount() > 0)
      addSoapAttachments(aCCMessage, message);

    // Set property/message on context
    mctx.setProperty("_c_", _constants);
    mctx.setMessage(message);

    // add outer level headers
    CCMessageHeaders _ccHeaders = aCCMessage.getHeaders();
    MimeHeaders _soapHeaders = message.getMimeHeaders();
    Iterator _iter = _ccHeaders.nameIterator();
    while (_iter.hasNext()) {
      String _hname = (String) _iter.next();
      _soapHeaders.addHeader(_hname, _ccHeaders.getHeader(_hname));
    }
        
    // add first part headers
    _ccHeaders = aCCMessage.getRootPart().getHeaders();
    _iter = _ccHeaders.nameIterator();
    while (_iter.hasNext()) {
      String _hname = (String) _iter.next();
      _soapPart.addMimeHeader(_hname, _ccHeaders.getHeader(_hname));
    }

    // Return context for further processing in the chain
    return mctx;
  }

  /**
   * Converts the SOAPMessage held by a SOAPMessageContext into the given CCMessage,
   * copying the envelope text, attachments and headers.
   *
   * @param soapContext   which contains the SOAPMessage as the context value
   * @param ccmessage   representative of the input SOAPMessage
   * @throws Exception  an exception thrown while the conversion is taking place
   */
  public void soapToMessage(SOAPMessageContext soapContext, CCMessage ccmessage) throws Exception {
    SOAPMessage _soapMessage = soapContext.getMessage();
    SOAPPart _soapPart = _soapMessage.getSOAPPart();
    CCSoapEnvelope _soapEnv = (CCSoapEnvelope) _soapPart.getEnvelope();
    CCSoapBody _body = (CCSoapBody) _soapEnv.getBody();
        
    // mark the CC Message as a fault if needed
    ccmessage.setFault(_body.hasFault());
    
    CCElement  _envElement   = _soapEnv.getCCElement();
    CCDocument _envOwnerDoc  = _envElement.getOwner();
    CCElement  _headerNode   = _envElement.getFirstChildElement();
    CCElement  _bodyNode     = _body.getCCElement();
    Node       _parentBefore = null;
    
    // An empty header element is removed for serialization and put back afterwards
    if (_headerNode != null && _headerNode != _bodyNode) {
      if (_headerNode.getFirstChildElement() == null) {
        _parentBefore = _headerNode.getNextSibling();
        _headerNode.getParent().removeChild(_headerNode);
      } else {
        _headerNode = null;  // non-empty header... don't mess with it
      }
    }
        
    // Set root part of message
    Cache cache = (Cache) cachePool.get();
    StringWriter  _swriter  = cache.getStringWriter();
    try {
      _envOwnerDoc.write(_swriter);
      String _msgText = _swriter.toString();
      if (showXML) System.out.println("\nsoapToMessage\n=============\n" + new XmlFormatter().formatXmlText(_msgText));
      ccmessage.setRootPartText(_msgText);
    }
    finally {
      cache.releaseStringWriter();
      if (_headerNode != null) _envElement.insertBefore(_headerNode, _parentBefore);
    }
        
    // Set attachments for message
    if (_soapMessage.countAttachments() > 0)
      addCCMessageAttachments(_soapMessage, _soapPart, ccmessage);
        
    // add outer level headers
    CCMessageHeaders _ccHeaders = ccmessage.getHeaders();
    MimeHeaders _soapHeaders = _soapMessage.getMimeHeaders();
    Iterator _iter = _soapHeaders.getAllHeaders();
    while (_iter.hasNext()) {
      MimeHeader _hdr = (MimeHeader) _iter.next();
      _ccHeaders.setHeader(_hdr.getName(), _hdr.getValue());
    }
        
    // add first part headers
    _ccHeaders = ccmessage.getRootPart().getHeaders();
    _iter = _soapPart.getAllMimeHeaders();
    while (_iter.hasNext()) {
      MimeHeader _hdr = (MimeHeader) _iter.next();
      _ccHeaders.setHeader(_hdr.getName(), _hdr.getValue());
    }
  }

  /**
   * Processes the attachments from the message and adds them to the SOAPMessage.
   *
   * @param message     that contains the attachments
   * @param aSoapMessage  to place the attachments in
   */
  protected void addSoapAttachments(CCMessage message, SOAPMessage aSoapMessage) {
    for (int _ai = 0; _ai < message.getAttachmentCount(); _ai++) {
      CCMessageAttachment _ccattach = message.getAttachment(_ai);
      CCMessageHeaders _cchdrs = _ccattach.getHeaders();
      DataHandler _dh = _ccattach.getDataHandler();
      AttachmentPart _ap = aSoapMessage.createAttachmentPart(_dh);
      for (Iterator _ni = _cchdrs.nameIterator(); _ni.hasNext(); ) {
        String _hdrName = _ni.next().toString();
        _ap.addMimeHeader(_hdrName, _cchdrs.getHeader(_hdrName));
      }
      aSoapMessage.addAttachmentPart(_ap);
    }
  }

  /**
   * Copies the attachments of the SOAPMessage into the CCMessage and sets its
   * content-id header from the SOAP part.
   *
   * @param aSoapMessage  that contains the attachments
   * @param aSoapPart     whose content id is used
   * @param ccmessage     to place the attachments in
   * @throws SOAPException
   * @throws IOException
   */
  protected void addCCMessageAttachments(SOAPMessage aSoapMessage, SOAPPart aSoapPart, CCMessage ccmessage)
      throws SOAPException, IOException {
        
    // Lookup headers
    ccmessage.getHeaders().setHeader("content-id", aSoapPart.getContentId());
        
    // Loop through attachments
    for (Iterator _ai = aSoapMessage.getAttachments(); _ai.hasNext(); ) {

      // Get SOAP attachment
      AttachmentPart _soapAttachment = (AttachmentPart) _ai.next();

      // Create CC attachment
      CCMessageAttachment _ccAttach = ccmessage.createAttachment();

      // Lookup headers
      CCMessageHeaders _ccAttachHdrs = _ccAttach.getHeaders();

      // Set headers
      for (Iterator _hi = _soapAttachment.getAllMimeHeaders(); _hi.hasNext(); ) {
        MimeHeader _hdr = (MimeHeader) _hi.next();
        _ccAttachHdrs.setHeader(_hdr.getName(), _hdr.getValue());
      }

      // Set content
      DataHandler _dh = _soapAttachment.getDataHandler();
      _ccAttach.setDataHandler(_dh);

      // Add attachment
      ccmessage.addAttachment(_ccAttach);
    }
  }

  private final static class Cache {
    CCDOMParser parser;

    // Initial capacity.
    static final int DEFAULT_CAPACITY = 4096;

    // Max buffer size.  If it expands, drop it on release.
    static final int MAX_CAPACITY = 4096;

    Cache() {
      parser     = new CCDOMParser();
      stringWriter = null;
    }

    // String Writer cache
    private StringWriter stringWriter;

    // XML writing cache
    StringWriter getStringWriter() {
      if (stringWriter == null)
        stringWriter = new StringWriter(MAX_CAPACITY);
        
      return stringWriter;
    }

    void releaseStringWriter() {
      StringBuffer _buf = stringWriter.getBuffer();
      if (_buf.capacity() > MAX_CAPACITY) {
        stringWriter = null;
      } else {
        _buf.delete(0, _buf.length());
      }
    }
  }

  private final static ThreadLocal cachePool = new ThreadLocal() {
    protected Object initialValue() {
      return new Cache();
    }
  };

  static Class soapParserWriterImplClass;
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
