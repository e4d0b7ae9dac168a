/*
 * Lets other code hand a raw request string to the transport handler and get the reply back as a
 * string, with no network involved. injectText wraps the app name and text in a reader/writer and
 * passes it to the handler. It then returns whatever the handler left there: the response
 * message's root part text, or a stack trace if the handler reported an error.
 */
package com.jalmedex.capeconnect.transport.inproc;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.io.IOException;

/**
 * <p>This transport listens for requests injected into it.
 *
 */
public class TextInjector extends AbstractListener
{

    /**
     * @see com.jalmedex.capeconnect.transport.TransportListener#getEndpoint(String)
     */
    public String getEndpoint(String appName)
    {
        // This transport has no address, so every app gets the empty string.
        return "";
    }

    /**
     *  This method allows other CapeConnect code to 'inject' raw text into
     *  the transport handler and returns the response text.
     */
    public String injectText(String appName, String requestText)
    {
        TextInjectorReaderWriter _mrw = new TextInjectorReaderWriter(appName, requestText);

        // handler is set only by init, so init must run before text is injected.
        handler.handle(_mrw);

        // Null if the handler called neither messageToResponse nor errorToResponse.
        return _mrw.getResponseText();
    }




    static class TextInjectorReaderWriter implements TransportReaderWriter
    {
        private String requestText;
        private String responseText;
        private String appName;

        private RequestUri requestUri;

        
        /**
         * Constructor for TextInjectorReaderWriter.
         */
        public TextInjectorReaderWriter(String theAppName, String theRequestText)
        {
            requestText = theRequestText;
            appName = theAppName;
            // The wildcard request URI is used here, while the three-argument constructor derives
            // it from a SOAP action through RequestUri.createFrom.
            requestUri = RequestUri.WILDCARD;
        }

        public TextInjectorReaderWriter(String theAppName, String theRequestText, String theSoapAction)
        {
            requestText = theRequestText;
            appName = theAppName;
            requestUri = RequestUri.createFrom(theSoapAction);
        }

        /**
         * @see com.jalmedex.capeconnect.transport.TransportReaderWriter#requestToMessage(CCMessage)
         */
        public void requestToMessage(CCMessage aRequest) throws TransportException
        {
            aRequest.setAppName(appName);
            aRequest.setRootPartText(requestText);
            // Stored in the message's call context under the same key that CCMessageInjector sets.
            aRequest.getCallContext().setProperty("_r_u_", requestUri);
        }

        /**
         * @see com.jalmedex.capeconnect.transport.TransportReaderWriter#messageToResponse(CCMessage)
         */
        public void messageToResponse(CCMessage aResponse) throws TransportException
        {
            try
            {
                responseText = aResponse.getRootPartText();
            }
            catch (IOException e)
            {
                // A failure to read the root part is rethrown as a TransportException.
                throw new TransportException("error getting response text", e);
            }
        }

        /**
         * @see com.jalmedex.capeconnect.transport.TransportReaderWriter#errorToResponse(TransportException, CCMessage, CCMessage)
         */
        public void errorToResponse(
            TransportException aTransportException,
            CCMessage aResponse,
            CCMessage aRequest)
        {
			// On error the response text becomes the exception's stack trace; the response and
			// request messages passed in are not used.
			responseText = ExceptionUtils.stackTraceToString(aTransportException);
        }

        /**
         * Returns the responseText.
         * @return String
         */
        String getResponseText()
        {
            return responseText;
        }
    }
}
