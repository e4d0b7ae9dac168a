package com.jalmedex.capeconnect.message.transport.http;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.transport.HeaderReaderWriter;
import com.jalmedex.capeconnect.api.message.transport.IOStreamProvider;
import com.jalmedex.capeconnect.api.message.transport.MessageContentWriter;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.XmlFormatter;

import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * A {@link MessageContentWriter} that simply writes an output stream with a text message.
 * The text message is obtained from {@link com.jalmedex.capeconnect.api.message.CCMessage#getMessageText()}.
 *
 * @see com.jalmedex.capeconnect.api.message.CCMessage
 *
 */
public class HttpXmlContentWriter implements MessageContentWriter
{
    /**
     * Dotted-name for this module used in logging and thread ID's.
     */
    public static final String MODULE = "capeconnect.msg-transport.HttpXmlContentWriter";

    /**
     * Component logger for use with ThreadLoggers.
     */
    protected static final Logger logger = LogControl.getLogger (MODULE);

    // This DebugFlag is now used in this class and CCConsole.
    // We should probably attempt to consolidate them into one global setting.
    public static final DebugFlag ENABLE_MESSAGE_FORMAT =
        DebugControl.getDebugFlag("feature/msg-format/enable");

    // Controls whether or not we return the response code 200 when performing
    // fault handling.
    public static final DebugFlag FEATURE_USE_HTTP200_ON_FAULTS =
        DebugControl.getDebugFlag("feature/msg-transport/http200onfault");

    /**
     * Provides the Lazy getter for the client output stream for the main message.
     */
    private IOStreamProvider ostreamProvider;

    /**
     * The stream is not fetched here; the provider is asked for it only in write(), after the
     * headers have gone out.
     */
    public HttpXmlContentWriter(IOStreamProvider aOstreamProvider)
    {
        ostreamProvider = aOstreamProvider;
    }

    /**
     * Return the output stream provider.
     *
     * @return The output stream provider.
     */
    protected IOStreamProvider getOstreamProvider ()
    {
        return ostreamProvider;
    }

    /**
     * Writes a message to a client.
     *
     * @param message The message to write.
     * @param contentType The content type header.
     * @param headerRW Provides the function to write headers of the response
     * @throws CCException If an I/O error occurs.
     */
    public void write (CCMessage message, String contentType, HeaderReaderWriter headerRW)
        throws CCException
    {
        // Headers are written before any body bytes, and the returned bytes are the same ones
        // counted for content-length. If header writing fails, nothing reaches the output stream.
        byte[] bytes = writeHeaders (message, headerRW);

        try
        {
            // Any failure here, including one from getOutputStream(), is rethrown as a CCException
            // with ERROR_IO.
            getOstreamProvider().getOutputStream().write (bytes);

            if (logger.isDebugEnabled())
            {
                logger.debug ("==== WROTE MESSAGE: " + message.getMessageText());
            }
        }
        catch (ConnectException e)
        {
            // ConnectException is caught before the general Exception so that it gets its own
            // message. Both cases carry the same error code.
            throw new CCException (CCErrorCodeManager.ERROR_IO, "error connecting: " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new CCException (CCErrorCodeManager.ERROR_IO, "failed writing message: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the headers for the message, including the content length.
     *
     * @param message The message.
     * @param headerRW Provides the function to write headers of the response
     * @return The bytes to write for the message.
     * @throws CCException If anything goes wrong writing the message.
     */
    protected byte[] writeHeaders (CCMessage message, HeaderReaderWriter headerRW) throws CCException
    {
        try
        {
            CCMessageContext headers = message.getContext();

            // Set the content type if not already set and remember the character encoding
            // to use for converting from the String text to bytes

            String charEncoding;
            // An existing content-type is kept, and its charset drives the encoding. Only a
            // missing header gets the UTF-8 text/xml default.
            String contentType = (String) headers.get ("content-type");
            if (contentType == null)
            {
                charEncoding = "UTF-8";
                contentType = "text/xml; charset=" + charEncoding;
                headers.set ("content-type", contentType);
            }
            else
            {
                charEncoding = HttpTransport.getCharEncoding (contentType);
            }

            // XML text tidying

            String msg = message.getMessageText();

            // Improve the XML formatting if so configured
            if (ENABLE_MESSAGE_FORMAT.isActive())
            {
                XmlFormatter formatter = new XmlFormatter();
                // Formatting must happen before encoding so that content-length counts the
                // formatted text, not the original.
                msg = formatter.formatXmlText (msg);
            }

            // The length is in encoded bytes, not characters. For example, "é" is one char but 2
            // bytes in UTF-8, so content-length is 2. An unknown charset fails here and is
            // reported as ERROR_INVALID_MESSAGE_CONTENT.
            byte[] bytes = msg.getBytes (charEncoding);
            int length = bytes.length;
            headers.set ("content-length", String.valueOf (length));

            // The status code goes out ahead of the header block, matching HTTP, where the status
            // line precedes the headers.
            writeHttpStatusCodeOnResponse (message, headerRW);
            headerRW.writeHeaders (headers);

            return bytes;
        }
        catch (CCException e)
        {
            // If we throw a CCException here from below, instead of needlessly re-wrapping it up below.
            throw e;
        }
        catch (Exception e)
        {
            // Any non-CCException failure, such as a bad charset or a formatter error, ends up
            // under this error code.
            throw new CCException(CCErrorCodeManager.ERROR_INVALID_MESSAGE_CONTENT, "failed writing message", e);
        }
    }

    /**
     * Writes the HTTP status code on the response to the client.
     * If there was an error this writes an HTTP 500 code (unless configured otherwise),
     * otherwise it writes an HTTP 200 code. Nothing is written when the message has a
     * target URI and no forwarded server response code is known.
     */
    protected void writeHttpStatusCodeOnResponse (
            CCMessage aMessage, HeaderReaderWriter aHeaderRW) throws CCException
    {
        // The values read here are per thread, so they are only seen if the forwarding code set
        // them on this same thread.
        MessageTransportContext _forwardingMessageContext = MessageTransportContext.getInstance();
        Integer _fwServerResponseCode = _forwardingMessageContext.getServerResponseCode();
        String _clientRequestProtocol = _forwardingMessageContext.getClientRequestProtocol();

        // A request carrying a target URI with no forwarded code gets no explicit status from this
        // method.
        if (aMessage.getTargetURI() != null && _fwServerResponseCode == null)
        {
            // No server status code to write
            return;
        }

        int _sc = -1;

        // A forwarded server code wins over the message's own error flag. Under https, 200 is
        // written whatever code was forwarded.
        if (_fwServerResponseCode != null)
        {
            // Prevent writing response status code if we are using https
            _sc = "https".equals(_clientRequestProtocol) ? HttpURLConnection.HTTP_OK : _fwServerResponseCode.intValue();
        }
        else if (aMessage.getErrorOccurred())
        {
            // http 500 or 200 with <soap:Fault> element.
            if (FEATURE_USE_HTTP200_ON_FAULTS.isExplicit() && FEATURE_USE_HTTP200_ON_FAULTS.isActive())
            {
                // The flag must be both explicitly set and active. An unset flag falls through to
                // 500.
                _sc = HttpURLConnection.HTTP_OK;
            }
            else
            {
                /**
                 * Write 500 code to HTTP to indicate an error occurred.
                 * Prevent writing response status code if we are using https
                 */
                _sc = (!("https".equals(_clientRequestProtocol))) ? HttpURLConnection.HTTP_INTERNAL_ERROR : HttpURLConnection.HTTP_OK;
            }
        }
        else
        {
            // HTTP success, write code 200
            _sc = HttpURLConnection.HTTP_OK;
        }

        // Every branch above assigns _sc, so -1 never reaches this call.
        aHeaderRW.writeResponseCode(_sc);
    }
}
