package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.http.OutputStreamProvider;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.utils.api.IDisposable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This interface wraps objects which can provide support for writing the headers and content.
 */
public interface IHttpClient extends MessageWriter.HeaderWriter, OutputStreamProvider, IDisposable {
    /**
     * return the headers associated with the client response as a CCMessageHeaders object.
     */
    CCMessageHeaders getResponseHeaders() throws IOException;

    /**
     * return the InputStream linked to the underlying resource from which the response can be read..
     */
    InputStream getResponseStream() throws IOException;


    /**
     * Check the status
     *
     * @throws com.jalmedex.capeconnect.transport.TransportException
     *          Thrown if the HTTP status is not "success" code.
     */
    int checkStatus(final int[] successStatuses, final int[] authRequiredStatuses) throws TransportException, IOException;

    /**
     * Returns the URL used to create the underlying HTTP client
     */
    URL getUrl();

    /**
     * Closes the streams used by this client
     */
    void close();
}
