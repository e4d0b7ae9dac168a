/*
 * Sorts each startElement into a SOAP role by nesting depth and flags read from the inherited
 * context: envelope, header, header block, body, body element, extra content, or deeper child. It
 * then calls the hook for that role. By default each hook forwards the event down the chain. If
 * the next handler is also soap-aware, its matching hook receives the event, so the classification
 * passes along. Otherwise the next handler gets a plain startElement. This class only reads the
 * depth and flags; it never updates them.
 */
package com.jalmedex.capeconnect.soap.sax;

import com.jalmedex.xml.sax.handler.ChainableSAXHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SoapAwareSAXHandler extends ChainableSAXHandler {
  /**
   * Set only by setNextHandler, and only when the next handler is soap-aware. It lets the hooks
   * call role methods directly instead of startElement.
   */
  private SoapAwareSAXHandler nextSoapAware;
  
  public SoapAwareSAXHandler() {}
  
  public SoapAwareSAXHandler(ChainableSAXHandler nextHandler) {
    super(nextHandler);
  }
  
  public void setNextHandler(ChainableSAXHandler nextHandler) {
    super.setNextHandler(nextHandler);
    if(nextHandler instanceof SoapAwareSAXHandler) {
      nextSoapAware = (SoapAwareSAXHandler)nextHandler;
    }
  }
  
  public void startElement(String uri, String localName, 
                           String qname, Attributes attributes)
                                                     throws SAXException {
      switch(context.depth) {
        // Depth 0 is the document root, which is always treated as the envelope.
        case 0:
          startEnvelope(uri,localName,qname,attributes);
          break;
        // At depth 1 the flags are checked in a fixed order: extra content wins over body, and
        // body wins over header. Any other depth-1 element is handled as the header.
        case 1:
          if(context.foundExtraContent) {
            startExtraContent(uri,localName,qname,attributes);
            break;
          }
          if(context.foundBody) {
            startBody(uri,localName,qname,attributes);
            break;
          }
          startHeader(uri,localName,qname,attributes);
          break;
        // At depth 2 the enclosing section decides the role: header block inside the header, body
        // element inside the body, and extra content otherwise.
        case 2:
          if(context.inHeader) {
            startHeaderBlock(uri,localName,qname,attributes);
            break;
          }
          if(context.inBody) {
            startBodyElement(uri,localName,qname,attributes);
            break;
          }
          startExtraContent(uri,localName,qname,attributes);
          break;
        // Every element at depth 3 or deeper goes to startChildElement, whichever section it is
        // in.
        default: //depth>=3
          startChildElement(uri,localName,qname,attributes); 
      }
  }
  
  public void startEnvelope(String uri, String localName, 
                            String qname, Attributes attributes) 
                                                     throws SAXException {
    // The soap-aware branch is tried first so that the role is kept. If there is no next handler
    // at all, the event is dropped. Every hook below follows this same pattern.
    if(nextSoapAware != null) {
      nextSoapAware.startEnvelope(uri,localName,qname,attributes);
    } else if(nextHandler != null) {
      nextHandler.startElement(uri,localName,qname,attributes);
    }
  }
  
  public void startHeader(String uri, String localName, 
                          String qname, Attributes attributes)
                                                    throws SAXException {
    if(nextSoapAware != null) {
      nextSoapAware.startHeader(uri,localName,qname,attributes);
    } else if(nextHandler != null) {
      nextHandler.startElement(uri,localName,qname,attributes);
    }
  }
  
  public void startHeaderBlock(String uri, String localName, 
                               String qname, Attributes attributes)
                                                        throws SAXException {
    if(nextSoapAware != null) {
      nextSoapAware.startHeaderBlock(uri,localName,qname,attributes);
    } else if(nextHandler != null) {
      nextHandler.startElement(uri,localName,qname,attributes);
    }
  }
  
  public void startBody(String uri, String localName, 
                        String qname, Attributes attributes)
                                                 throws SAXException {
    if(nextSoapAware != null) {
      nextSoapAware.startBody(uri,localName,qname,attributes);
    } else if(nextHandler != null) {
      nextHandler.startElement(uri,localName,qname,attributes);
    }
  }
  
  public void startBodyElement(String uri, String localName, 
                               String qname, Attributes attributes)
                                                        throws SAXException {
    if(nextSoapAware != null) {
      nextSoapAware.startBodyElement(uri,localName,qname,attributes);
    } else if(nextHandler != null) {
      nextHandler.startElement(uri,localName,qname,attributes);
    }
  }
  
  public void startExtraContent(String uri, String localName, 
                                String qname, Attributes attributes)
                                                       throws SAXException {
    if(nextSoapAware != null) {
      nextSoapAware.startExtraContent(uri,localName,qname,attributes);
    } else if(nextHandler != null) {
      nextHandler.startElement(uri,localName,qname,attributes);
    }
  }
  
  public void startChildElement(String uri, String localName, 
                                String qname, Attributes attributes)
                                                     throws SAXException {
    if(nextSoapAware != null) {
      nextSoapAware.startChildElement(uri,localName,qname,attributes);
    } else if(nextHandler != null) {
      nextHandler.startElement(uri,localName,qname,attributes);
    }
  }
}
