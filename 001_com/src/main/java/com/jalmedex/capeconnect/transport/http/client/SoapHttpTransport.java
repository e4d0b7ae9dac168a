package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.ArrayUtils;

/**
 * This class augments HttpTransport by adding the necessary headers for SOAP compliance.
 */
public class SoapHttpTransport extends HttpTransport {

    public static final String HEADER_SOAPACTION = "SOAPAction";
    public static final String HEADER_ACCEPT = "accept";
    /**
     * Sent as the Accept header on every request. A text/html response is still rejected by
     * getContentReader.
     */
    public static final String HEADER_ACCEPT_VALUES = "text/xml, multipart/related, application/dime, text/html";

    /**
     * Shared by all instances and built lazily without locking. Concurrent first calls build equal
     * arrays, so either result serves.
     */
    protected static int[] validStatuses;           // cached result for efficiency


    public CCMessage sendAndReceive(Endpoint aTargetUrl, CCMessage aMessage) throws TransportException {
        return doSendOrSendAndReceive(aTargetUrl, aMessage, false);
    }


    public void send(Endpoint aTargetUrl, CCMessage aMessage) throws TransportException {
        doSendOrSendAndReceive(aTargetUrl, aMessage, true);
    }

    public CCMessage doSendOrSendAndReceive(Endpoint aTargetUrl, CCMessage aMessage, boolean isOneWay) throws TransportException {
        CCMessageHeaders _headers = aMessage.getHeaders();
        // Both headers are set on the caller's message, so they remain on it after the send.
        _headers.setHeader(HEADER_ACCEPT, HEADER_ACCEPT_VALUES);
        final CallContext _ctx = aMessage.getCallContext();
        // The message must carry a CallContext. The raw "_r_u_" property is formatted by
        // getSoapAction, which never returns null.
        final String _soapAction = getSoapAction(_ctx.getProperty("_r_u_"));
        _headers.setHeader(HEADER_SOAPACTION, (_soapAction == null) ? "" : _soapAction);

        if (isOneWay) {
            super.send(aTargetUrl, aMessage);
            return null;
        } else {
            return super.sendAndReceive(aTargetUrl, aMessage);
        }
    }

    /**
     * Returns the formatted SOAPAction based on the raw property obtained from the CallContext.
     * If an empty string is passed, the empty quoted string is returned (e.g. "\"\""). If the string
     * does not begin with a quote, a trailing and leading quote is added. If it does start
     * with a quote, the requestUri is passed unchanged.
     *
     * If the property is not present or is null then the empty (unquoted) string is returned.
     *
     * @param requestUri
     * @return the SOAP Action to be used as the value of the SOAPAction request header.
     */
    String getSoapAction(final Object requestUri) {
        String _soapAction = ""; // used when there is no request URI
        if (requestUri != null) {
            _soapAction = requestUri.toString();
            if (_soapAction == null) {
                _soapAction = "";   // this should never occur but include it in case
            } else if ("".equals(_soapAction)) {
                _soapAction = "\"\"";
            } else if (_soapAction.charAt(0) != '"') {
                // For example, urn:a becomes "urn:a" with quotes added. Only the first character
                // is checked, so a value with a leading quote but no closing one is sent
                // unchanged.
                _soapAction = '"' + _soapAction + '"';
            }
        }
        return _soapAction;
    }

    protected int[] getSuccessStatuses() {
        if (validStatuses == null) {
            // Adds 400 and 500 to the base list, giving 200, 202, 204, 400, 500. SOAP fault
            // responses carried with those statuses are then read as messages instead of failing.
            validStatuses = (int[]) ArrayUtils.concatArrays(super.getSuccessStatuses(), new int[]{400, 500});
        }
        return validStatuses;
    }
}
