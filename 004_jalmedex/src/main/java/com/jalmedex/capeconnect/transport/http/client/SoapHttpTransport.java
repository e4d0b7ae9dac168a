package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;

import java.net.HttpURLConnection;

public class SoapHttpTransport extends HttpTransport
{

  public static final String HEADER_SOAPACTION = "SOAPAction";
  public static final String HEADER_ACCEPT = "accept";
  public static final String HEADER_ACCEPT_VALUES = "text/xml, multipart/related, text/html";

  /**
   * This cache is static, so the array built on the first call is reused by every instance and
   * subclass afterwards.
   */
  protected static volatile int[] validStatuses = null;

  /**
   * Sends the message to the specified endpoint and returns the
   * response message.
   *
   * @param aTargetUrl Endpoint to send the request to.
   * @param aMessage Message to send.
   */
  public CCMessage sendAndReceive( Endpoint aTargetUrl,
                                         CCMessage aMessage
                                       ) throws TransportException
  {
    return doSendOrSendAndReceive(aTargetUrl, aMessage, false);
  }

  /**
   * Send data is the same as sendAndReceive but there is no
   * return data.
   */
  public void send(Endpoint aTargetUrl, CCMessage aMessage) throws TransportException
  {
    doSendOrSendAndReceive(aTargetUrl, aMessage, true);
  }


  public CCMessage doSendOrSendAndReceive(Endpoint aTargetUrl,
                                          CCMessage aMessage,
                                          boolean isOneWay)
  throws TransportException
  {
    //transport-specific: add SOAPAction and accept headers
    CCMessageHeaders _headers = aMessage.getHeaders();
   
    _headers.setHeader(HEADER_ACCEPT, HEADER_ACCEPT_VALUES);
        
    //get SOAPAction value
    CallContext _ctx = aMessage.getCallContext();
    // With no "_r_u_" property the header is still sent, with an empty value.
    String _soapAction = getSoapAction(_ctx.getProperty("_r_u_"));
    _headers.setHeader(HEADER_SOAPACTION, _soapAction == null ? "" : _soapAction);

    if (isOneWay) {
      super.send(aTargetUrl, aMessage);
      return null;

    } else {
      return super.sendAndReceive(aTargetUrl, aMessage);
    }
  }


  /**
   * null gives "", an empty string gives two quote characters, and an unquoted value is wrapped,
   * so urn:x becomes "urn:x". A value that already starts with a quote is left as it is, even if
   * the closing quote is missing.
   */
  String getSoapAction(Object requestUri) {
      String _soapAction = "";

      if (requestUri != null) {

          _soapAction = requestUri.toString();

          if (_soapAction == null) {
              _soapAction = "";
          } else if("".equals(_soapAction)) {
              _soapAction = "\"\"";
          } else if (_soapAction.charAt(0) != '\"') {
              _soapAction = '\"' + _soapAction + '\"';
          }
      }

      return _soapAction;
  }

    /**
     * Extends the default valid status codes to include
     * the code 500 denoting an error.
     *
     * This can be overridden in your own subclass if needed.
     *
     * @return   an array of valid HTTP return status codes.
     */
    protected int[] getSuccessStatuses() {
        // Adds 500 so that SOAP faults, which arrive with that status, are read as responses
        // instead of raising errors. If the defaults are [200], the result is [200, 500].
        if (validStatuses == null) {
            int[] defaults = super.getSuccessStatuses();
            int[] statuses = new int[defaults.length+1];
            System.arraycopy(defaults, 0, statuses, 0, defaults.length);
            statuses[defaults.length] = HttpURLConnection.HTTP_INTERNAL_ERROR;
            validStatuses = statuses;
        }
        return validStatuses;
    }

}
