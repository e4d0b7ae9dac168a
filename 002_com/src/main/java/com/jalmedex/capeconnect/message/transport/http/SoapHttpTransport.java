package com.jalmedex.capeconnect.message.transport.http;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * SoapHttpTransport is the SOAP flavor of {@link HttpTransport}.
 * This takes the same default properties.
 *
 */
public class SoapHttpTransport extends HttpTransport
{
    /**
     * Standard double-quote character.
     */
    private static final String QUOTE = "\"";

    /**
     * Dotted-name for this module used in logging and thread ID's.
     */
    private static final String MODULE = "capeconnect.msg-transport.SoapHttpTransport";

    /**
     * Component logger for use with ThreadLoggers.
     */
    protected final Logger logger = LogControl.getLogger (MODULE);

    /**
     * The SOAP action header.
     */
    public static final String HEADER_SOAPACTION = "SOAPAction";
    /**
     * The lowercase form is used both to set and to read the header, so the two must stay the same
     * key.
     */
    public static final String HEADER_SOAPACTION_LC = HEADER_SOAPACTION.toLowerCase();

    /**
     * The format we create when we read in a SOAP message.
     */
    public static final String CONTENT_SOAP = "SOAP";

    /**
     * HTTP header for accepted content types.
     */
    public static final String HEADER_ACCEPT = "accept";
    /**
     * Sent only on requests that have a target URI; see stepBeforeWritingHeaders.
     */
    public static final String HEADER_ACCEPT_VALUES = "text/xml, multipart/related, text/html";

    // Logger for soap feature of setting uri to null
    private static final Logger featureSetMessageUriNull = LogControl.getLogger ("feature.soap.message.use-uri-null");
    /**
     * These loggers act as feature switches: a feature is on when its logger has debug enabled.
     */
    private static final Logger featureSetMessageUriEmpty = LogControl.getLogger ("feature.soap.message.use-uri-empty");

    /**
     * The default list of statuses considered valid when sending a request.
     * @see #getValidStatuses()
     */
    protected static volatile int[] validStatuses = null;

     /**
     * Gets the list of HTTP statuses considered valid when sending a request.
     * By default this array is initialised to everything the super class deems
     * valid plus HTTP 500. This is used primarily for requests issued against
     * SOAP web services.
     *
     * @return The list of HTTP statuses considered valid when sending a request.
     * @see HttpURLConnection
     */
    protected int[] getValidStatuses()
    {
        // Built once and cached in a static field shared by all instances. If the superclass
        // returns {200}, the cached result is {200, 500}, and later superclass changes are not
        // picked up.
        if (validStatuses == null)
        {
            int[] defaults = super.getValidStatuses();
            int[] statuses = new int[defaults.length + 1];
            System.arraycopy (defaults, 0, statuses, 0, defaults.length);
            statuses[defaults.length] = HttpURLConnection.HTTP_INTERNAL_ERROR;
            validStatuses = statuses;
        }
        return validStatuses;
    }

    /**
     * Sets the SOAP action header - if any to the headers.
     */
    protected void stepBeforeWritingHeaders(CCMessageContext headers, CCMessage message)
        throws IOException
    {
        // Need to create SOAPAction header  and set it together with Accept header

        // Set the default SOAP Action header if a target URL is known.
        // If the target URL is present, always set the Accept header.

        WSURI uri = message.getTargetURI();
        // Without a target URI, neither SOAPAction nor Accept is set.
        if (uri != null)
        {
            String _uriString = uri.getUriString();

            // A URI with a null string still gets the Accept header, only SOAPAction is left out.
            if (_uriString != null)
            {
                // strip the whitespace now

                _uriString = _uriString.trim();

                // Only write SOAPAction header if the URI String is not null

                headers.set (HEADER_SOAPACTION_LC, QUOTE + _uriString + QUOTE);
            }

            // Accept is set whenever a target URI exists, even when SOAPAction was skipped.
            headers.set (HEADER_ACCEPT,        HEADER_ACCEPT_VALUES);
        }
    }

    /**
     * Looks for a SOAP action header - if any in the request headers.
     */
    protected void stepProcessHeaders(CCMessageContext headers, CCMessage message)
        throws CCException
    {
        // Look for a SoapAction header.

        String soapAction = (String) headers.get (HEADER_SOAPACTION_LC);
        // With no SOAPAction header, the target URI is left untouched, but the message is still
        // marked as SOAP below.
        if (soapAction != null)
        {
            // Trimming comes first so that quotes surrounded by spaces are still found.
            soapAction = soapAction.trim();

            // A SOAPAction is sometimes enclosed in quotes.
            if (soapAction.length() > 1 && soapAction.startsWith (QUOTE) && soapAction.endsWith (QUOTE))
            {
                // One pair of quotes is removed. "\"urn:a\"" becomes urn:a, and "\"\"" becomes an
                // empty string. The length > 1 check keeps a lone quote from being treated as both
                // start and end.
                soapAction = soapAction.substring (1, soapAction.length() - 1);
            }
            try {

                // If feature/soap/use-uri-null is set, then set the uriString = null.
                // Otherwise parse the uri.

                boolean setMessageUriNull = featureSetMessageUriNull.isDebugEnabled();
                // If both switches are on, the null setting takes precedence over the empty one.
                boolean setMessageUriEmpty = featureSetMessageUriEmpty.isDebugEnabled();

                if (setMessageUriNull)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Setting URI to null for SoapAction=[" + soapAction +
                            "]" + " on ccmessage=" + message);
                    }
                    // note: we store a dud value of a null URL because we need to set
                    // something here. We ideally should never get the message URL from dispatch
                    // otherwise you are violating the contract of our Enterprise Message
                    // architecture.
                    message.setTargetURI(null);
                }
                else if (setMessageUriEmpty)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Setting URI to empty for SoapAction=[" + soapAction +
                            "]" + " on ccmessage=" + message);
                    }
                    // note: we store a dud value of a null URL because we need to set
                    // something here. We ideally should never get the message URL from dispatch
                    // otherwise you are violating the contract of our Enterprise Message
                    // architecture.
                    message.setTargetURI(new CCUriImpl(null));
                }
                // add the URI to the Message
                else
                {
                    // An IllegalArgumentException raised while building the URI is reported as
                    // ERROR_HEADER_INVALID_URL, with the stripped SOAPAction in the message.
                    message.setTargetURI(new CCUriImpl(soapAction, null, null));
                }
            }
            catch (IllegalArgumentException iae)
            {
                throw new CCException (CCErrorCodeManager.ERROR_HEADER_INVALID_URL,
                    "SOAPAction [" + soapAction + "]" +
                    " not valid for CapeConnect Web Service", iae);
            }
        }

        // Tell everyone this is a SOAP message.

        message.setFormatName (CONTENT_SOAP);
    }
}
