package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * HttpURLConnectionWrapper is a wrapper around an HttpURLConnection.
 */
public class HttpURLConnectionWrapper extends AbstractHttpClient {

    private static final Logger logger = LogControl.getLogger(HttpURLConnectionWrapper.class);

    private static final boolean duplexOutput = false;

    private HttpURLConnection httpURLConnection;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Wrapper around an ready-to-be connected HttpURLConnection classes.
     *
     * @param aURL The url used to create the connection
     */
    public HttpURLConnectionWrapper(URL aURL) throws IOException {
        super(aURL);
        // This only opens the connection object; nothing is sent until an output stream or the
        // response code is requested. A URL whose connection is not an HttpURLConnection fails
        // this cast.
        httpURLConnection = (HttpURLConnection) aURL.openConnection();
        httpURLConnection.setDoInput(true);
        // Enabling output lets the body be written, which makes HttpURLConnection send a POST.
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        if (logger.isDebugEnabled()) {
            logger.debug("Created connection for URL=" +
                    aURL.toExternalForm() + " -" +
                    " allowUserInteraction=" + httpURLConnection.getAllowUserInteraction() +
                    " followRedirects=" + httpURLConnection.getInstanceFollowRedirects() +
                    " usingProxy=" + httpURLConnection.usingProxy());
        }
    }

    public void doWriteHeader(final String name, final String value) throws TransportException {
        // Headers must be written before getOutputStream or checkStatus connects, since request
        // properties cannot be set after connecting.
        httpURLConnection.setRequestProperty(name, value);
    }

    public OutputStream getOutputStream() throws IOException {
        // The stream is cached so every writer of one request shares a single stream.
        if (outputStream == null) {
            outputStream = httpURLConnection.getOutputStream();
        }
        return outputStream;
    }

    public CCMessageHeaders getResponseHeaders() {
        // This is a fresh view over the connection on every call. It gives the response headers
        // once the status has been read.
        final CCMessageHeaders _result = new URLConnectionHeaders(httpURLConnection);
        if (logger.isDebugEnabled()) {
            Iterator i = _result.nameIterator();
            while (i.hasNext()) {
                final String _name = (String) i.next();
                logger.debug("CCMessageHeaders:" + _name + "=" + _result.getHeader(_name));
            }
        }
        return _result;
    }

    public InputStream getResponseStream() throws IOException {
        if (inputStream == null) {
            // The stream is read once and cached. For a status of 400 or above the error stream
            // is returned, which can be null, for example when no body was sent.
            int _status = httpURLConnection.getResponseCode();
            // responses of 400 and above are read from the error stream
            inputStream = (_status < HttpURLConnection.HTTP_BAD_REQUEST) ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
        }
        return inputStream;
    }


    /**
     * Check the status code set in the wrapped HttpURLConnection.
     *
     * @param successStatuses A list of HTTP statuses which will be treated as success (i.e. successful connection)
     * @param authRequiredStatuses A list of HTTP statuses which indicate that authentication is required
     * @throws com.jalmedex.capeconnect.transport.TransportException
     *          Thrown if the HTTP status is not one of the success statuses
     */
    public int checkStatus(int[] successStatuses, int[] authRequiredStatuses) throws TransportException, IOException {
        // Reading the response code completes the request if it has not been sent yet.
        int status = httpURLConnection.getResponseCode();
        return doCheckStatus(status, httpURLConnection.getResponseMessage(), successStatuses, authRequiredStatuses);
    }

    public void close() {
        // Only the streams are closed, and repeated calls do nothing more. The connection itself
        // stays open until dispose.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable t) {
            }
            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable t) {
            }
            inputStream = null;
        }
    }

    public void dispose() {
        // After dispose the connection reference is null, so no other method of this wrapper may
        // be called.
        close();
        httpURLConnection.disconnect();
        httpURLConnection = null;
    }

    HttpURLConnection getHttpURLConnection() {
        // Package-private so HttpsURLConnectionWrapper can configure the connection before it
        // connects.
        return httpURLConnection;
    }
}
