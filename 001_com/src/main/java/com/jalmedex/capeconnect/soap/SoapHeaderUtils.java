package com.jalmedex.capeconnect.soap;

import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * Static helpers for reading and writing SOAP header elements in the message held by a
 * SOAPMessageContext. The private constructor keeps the class from being instantiated.
 */
public class SoapHeaderUtils
{
  private static final Logger logger = LogControl.getLogger(SoapHeaderUtils.class);
  private static final I18NHelper resources = I18NHelper.getInstance(SoapHeaderUtils.class);

  private SoapHeaderUtils()
  {
  }

  /**
   * Adds a header into the Context's SOAPMessage.  If the
   * SOAPMessage already has a header, the new header will be
   * added to the end of that header.  If the SOAPMessage's
   * SOAPPart does not have a header, then one will be created
   *
   * @param aContext the SOAPMessageContext that contains the
   * Message to add the header to.
   * @param aName the name of the header to add.
   * @param aValue the value of the header to add.
   * @throws SOAPException if there is an error with SAAJ processing
   */
  public static final void addHeader(SOAPMessageContext aContext, QName aName, Object aValue) throws SOAPException
  {
    // Passing a null type mapping makes the four-argument overload look one up from the header's
    // encoding style.
    addHeader(aContext, aName, aValue, null);
  }

  /**
   * Adds a header into the Context's SOAPMessage.  If the
   * SOAPMessage already has a header, the new header will be
   * added to the end of that header.  If the SOAPMessage's
   * SOAPPart does not have a header, then one will be created
   *
   * @param aContext the SOAPMessageContext that contains the
   * Message to add the header to.
   * @param aName the name of the header to add.
   * @param aValue the value of the header to add.
   * @param typeMapping the type mapping to use; if null, the one for the
   * header's encoding style is used.
   * @throws SOAPException if there is an error with SAAJ processing
   */
  public static final void addHeader(SOAPMessageContext aContext, QName aName, Object aValue, TypeMapping typeMapping) throws SOAPException
  {
    // The context must carry a message. Unlike getHeader(context, name), this method does not
    // check for one.
    SOAPEnvelope _env = aContext.getMessage().getSOAPPart().getEnvelope();
    SOAPHeader _header = _env.getHeader();
    if (_header == null)
    {
      _header = _env.addHeader();
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("adding header "+aName+" with value "+aValue);
    }

    if (typeMapping == null)
    {
      // The mapping is looked up from the header's encoding style, but the element is written with
      // the envelope's encoding style.
      typeMapping = SAAJUtils.getContextTypeMapping(_header.getEncodingStyle());
    }
    SAAJUtils.writeHeaderElement(_header, SAAJUtils.getName(aName), aValue, _env.getEncodingStyle(), typeMapping);
  }

  /**
   * Adds a header element to the Context's SOAPMessage.  If the
   * SOAPMessage already has a header, the new header element will
   * be added to the end of that header.  If the SOAPMessage's
   * SOAPPart does not have a header, then one will be created
   *
   * @param aContext the SOAPMessageContext that contains the
   * Message to add the header to.
   * @param aName the name of the header element to add.
   * @param aPrefix the prefix that should be assigned to the
   * header element namespace.
   * @return the new header element.
   * @throws SOAPException if there is an error with SAAJ processing
   */
  public static final SOAPHeaderElement addHeader(SOAPMessageContext aContext, QName aName, String aPrefix) throws SOAPException
  {
    SOAPEnvelope _env = aContext.getMessage().getSOAPPart().getEnvelope();
    SOAPHeader _header = _env.getHeader();
    if (_header == null)
    {
      _header = _env.addHeader();
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("adding header element "+aName);
    }

    String _uri = aName.getNamespaceURI();
    // The prefix is bound on the element name and also declared on the element, so the namespace
    // is in scope on the header element itself.
    Name _name = _env.createName(aName.getLocalPart(), aPrefix, _uri);
    SOAPHeaderElement _element = _header.addHeaderElement(_name);
    _element.addNamespaceDeclaration(aPrefix, _uri);
    return _element;
  }

  /**
   * Get a Java Object for the specified header in the Message of
   * the supplied Context
   *
   * @param aContext the SOAPMessageContext that contains the
   * header.
   * @param aName the name of the header to get.
   * @param aJavaClass the Java Class represented by the header.
   * @return the Object represented by the header.
   * @throws SOAPException if there is an error with SAAJ
   * processing.
   */
  public static final Object getHeader(SOAPMessageContext aContext, QName aName, Class aJavaClass) throws SOAPException
  {
    return getHeader(aContext, aName, aJavaClass, false, null);
  }

  /**
   * Get a Java Object for the specified header in the Message of
   * the supplied Context
   *
   * @param aContext the SOAPMessageContext that contains the
   * header.
   * @param aName the name of the header to get.
   * @param aJavaClass the Java Class represented by the header.
   * @param aRemoveHeaderFlag if True, the header will be removed
   * from the Context's Message.
   * @param typeMapping the type mapping to use; if null, the one for the
   * header element's encoding style is used.
   * @return the Object represented by the header.
   * @throws SOAPException if there is an error with SAAJ
   * processing.
   */
  public static final Object getHeader(SOAPMessageContext aContext, QName aName, Class aJavaClass, boolean aRemoveHeaderFlag, TypeMapping typeMapping) throws SOAPException
  {
    // This call throws when the header is missing, so _header is never null below. That not-found
    // exception sits outside the try and is passed on unwrapped.
    SOAPHeaderElement _header = getHeader(aContext, aName);
    try
    {
      if (typeMapping == null)
      {
        typeMapping = SAAJUtils.getContextTypeMapping(_header.getEncodingStyle());
      }

      // Any failure from the type mapping lookup or the conversion is wrapped in a SOAPException
      // that names the target class.
      Object _obj = SAAJUtils.getHeaderElementAs(_header, aJavaClass, typeMapping);
      // The header is removed only after a successful conversion, so a header that fails to
      // convert stays in the message.
      if (aRemoveHeaderFlag)
      {
        _header.detachNode();
      }
      return _obj;
    }
    catch (Exception _ex)
    {
        // TODO: needs to log this!
        _ex.printStackTrace();

        throw new SOAPException(resources.msg("SoapHeaderUtils.error.deserializing.header", aJavaClass.getName()), _ex);
    }
  }

  /**
   * Get the SOAPHeaderElement for the specified header in the
   * SOAPPart of the supplied Context's SOAPMessage.
   *
   * @param aContext the SOAPMessageContext that contains the
   * header.
   * @param aName the name of the header element to get.
   * @return the SOAPHeaderElement.
   * @throws SOAPException if the header element could not be
   * found or if there is an error with SAAJ processing.
   */
  public static final SOAPHeaderElement getHeader(SOAPMessageContext aContext, QName aName) throws SOAPException
  {
    SOAPMessage _message = aContext.getMessage();
    // A missing message is reported as a SOAPException. A message with no header reaches
    // getHeaderElement as null and ends in the not-found exception.
    if (_message != null)
    {
      SOAPHeader _header = _message.getSOAPPart().getEnvelope().getHeader();
      return getHeaderElement(_header, aName);
    }
    else
    {
      throw new SOAPException(resources.msg("SoapHeaderUtils.error.no.soapmessage.in.context"));
    }
  }


  /**
   * Get a particular header node from a header.
   *
   * @param aHeader the header to search
   * @param aName the name of the header to find
   * @return the searched for header element.
   * @throws SOAPException if there is an error with SAAJ processing or if the searched
   * for header could not be found.
   */
  private static SOAPHeaderElement getHeaderElement(SOAPHeader aHeader, QName aName) throws SOAPException
  {
    // A null header is treated like a header with no matching child.
    if (aHeader != null)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("searching soap header for "+aName);
      }

      Iterator _iter = aHeader.getChildElements();
      while (_iter.hasNext())
      {
        Object _child = _iter.next();
        if (!(_child instanceof SOAPHeaderElement))
        {
          continue;
        }
        SOAPHeaderElement _headerElem = (SOAPHeaderElement)_child;
        Name _elemName = _headerElem.getElementName();

        // Matching uses only the local name and the namespace URI; the prefix is ignored. When
        // several children match, the first one in document order is returned.
        if (_elemName.getLocalName().equals(aName.getLocalPart()) &&
            _elemName.getURI().equals(aName.getNamespaceURI()))
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("found header element " +aName + " in header");
          }
          return _headerElem;
        }
      }
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("did not find header element " +aName + " in header");
    }
    // Absence always ends in an exception; this method never returns null.
    throw new SOAPException(resources.msg("SoapHeaderUtils.error.header.not.found", aName));
  }
}
