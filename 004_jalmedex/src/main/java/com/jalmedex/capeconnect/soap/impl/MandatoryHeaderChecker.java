package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.soap.MandatoryHeaderException;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.counter.Counter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * A default implementation for checking mandatory headers in a SOAPMessage
 * against the optional contents of an array of SOAP intercetpors.  The headers
 * checker can be used without any interceptors, which means all mandatory
 * headers will cause an exception.
 */
public class MandatoryHeaderChecker
{

  /** The logger. */
  protected static final Logger logger =
    LogControl.getLogger(MandatoryHeaderChecker.class);

  /** The internationalisation resources accessor. */
  protected static final I18NHelper resources = I18NHelper.getInstance(
    MandatoryHeaderChecker.class);

  /** Map of the headers checked against */
  private Map headerNames = java.util.Collections.EMPTY_MAP;

  /**
   * With no interceptors the map stays empty, so every mustUnderstand header causes an exception.
   */
  public MandatoryHeaderChecker()
  {
  }

  /**
   * Creates a MandatoryHeaderChecker for the checking the given SOAP intereptor
   * headers.
   * @param soapInterceptors the array of SOAP interceptors to get the headers
   * from.
   */
  public MandatoryHeaderChecker(Handler[] soapInterceptors)
  {
    if(soapInterceptors != null && soapInterceptors.length > 0)
    {
      for(int i = 0; i < soapInterceptors.length; i++)
      {
        addInterceptor(soapInterceptors[i]);
      }
    }
  }

  /**
   * Each header name is reference-counted, so a name added by several interceptors stays
   * registered until all of them are removed. Null interceptors and null header entries are
   * ignored.
   */
  public void addInterceptor(Handler interceptor)
  {
    if(interceptor == null)
    {
      return;
    }

    final QName[] headers = interceptor.getHeaders();
    if(headers != null && headers.length > 0)
    {
      // The shared immutable empty map is swapped for a mutable one the first time a header is
      // added. The identity check tells the two apart.
      if(headerNames == java.util.Collections.EMPTY_MAP)
      {
        headerNames = CollectionsFactory.createMap(11);
      }
      for(int h = 0; h < headers.length; h++)
      {
        if(headers[h] != null)
        {
          Name name = SAAJUtils.getName(headers[h]);
          Counter counter = (Counter)headerNames.get(name);
          if( counter == null)
          {
            headerNames.put(name, new Counter(1));
          }
          else
          {
            counter.incr();
          }
        }
      }
    }
  }

  /**
   * Names that were never added are ignored. An entry is dropped once its count reaches zero.
   */
  public void removeInterceptor(Handler interceptor)
  {
    if(interceptor == null)
    {
      return;
    }

    final QName[] headers = interceptor.getHeaders();
    if(headers != null && headers.length > 0)
    {
      for(int h = 0; h < headers.length; h++)
      {
        if(headers[h] != null)
        {
          Name name = SAAJUtils.getName(headers[h]);
          Counter counter = (Counter)headerNames.get(name);
          if( counter != null)
          {
            if(counter.decr() <= 0)
            {
              headerNames.remove(name);
            }
          }
        }
      }
    }
  }

  /**
   * Used on a received SOAPMessage to make sure that everything in the header
   * is understood, according to the interceptors they were constructed with.
   * If a mandatory header is not understood, that header's javax.xml.soap.Name
   * instance is given to a MandatoryHeaderException.
   */
  public void checkMandatoryHeaders(SOAPMessage soapMessage)
    throws MandatoryHeaderException, SOAPException
  {

    // Never null: when there are no mandatory headers this is the shared empty list.
    List mandatoryHeaders = findMandatoryHeaders(soapMessage);

    final int numMandatoryHeaders = mandatoryHeaders.size();
    if(logger.isDebugEnabled())
    {
      logger.debug(resources.msg("headercheck.debug.num_headers",
                            new Integer(numMandatoryHeaders)));
    }

    for(int h = 0; h < numMandatoryHeaders; h++)
    {
      SOAPHeaderElement soapHeaderField =
        (SOAPHeaderElement)mandatoryHeaders.get(h);

      final Name headerName = soapHeaderField.getElementName();

      // Keys are SAAJ Names built from the interceptors' QNames, so a match depends on Name
      // equality with the element's name.
      if(!headerNames.containsKey(headerName))
      {
        // The first unknown mandatory header stops the check, so later ones are not reported.
        throw new MandatoryHeaderException(headerName);
      }
    }
  }

  /**
   * Returns the headers being checked for. This set is constructed from the
   * elements returned from each of the headers in the interceptors.  The set
   * contains javax.xml.soap.Name objects.
   */
  public Set getHeaderNames()
  {
    // This key set is a view of the map, so later add or remove calls show through it.
    return headerNames.keySet();
  }

  /**
   * Returns a List of all the mandatory headers in the SOAPMessage.  A
   * mandatory header is one whose mustUnderstand attribute is set.
   */
  protected List findMandatoryHeaders(SOAPMessage soapMessage)
    throws SOAPException
  {

    if(soapMessage == null)
    {
      return java.util.Collections.EMPTY_LIST;
    }

    final SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
    if(soapEnvelope == null)
    {
      return java.util.Collections.EMPTY_LIST;
    }

    final SOAPHeader soapHeaders = soapEnvelope.getHeader();
    if(soapHeaders == null)
    {
      return java.util.Collections.EMPTY_LIST;
    }

    final Iterator iter = soapHeaders.getChildElements();

    // created only once a mandatory header is found
    ArrayList mandatoryHeaderList = null;

    // Headers are collected in document order, and that order decides which unknown header is
    // reported first.
    while(iter.hasNext())
    {
      SOAPHeaderElement soapHeaderField = (SOAPHeaderElement)iter.next();

      // only headers marked mustUnderstand are collected
      if(soapHeaderField.getMustUnderstand())
      {
        if(mandatoryHeaderList == null)
        {
          mandatoryHeaderList = new ArrayList();
        }
        mandatoryHeaderList.add(soapHeaderField);
      }
    }

    // The empty list returned here is immutable, so callers must not add to the result.
    return mandatoryHeaderList == null ?
      java.util.Collections.EMPTY_LIST :
      mandatoryHeaderList;

  }

}
