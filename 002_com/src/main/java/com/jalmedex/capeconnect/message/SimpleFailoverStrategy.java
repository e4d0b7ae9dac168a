package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.EndpointStrategy;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.net.URL;

/**
 * A simple failover strategy that tries each of the supplied endpoint
 * addresses in order. If the attempt fails, the next URL in
 * the list is tried. If no more URLs are available, an exception will be thrown.
 */
public class SimpleFailoverStrategy implements EndpointStrategy {

    private final static Logger logger = LogControl.getLogger(SimpleFailoverStrategy.class);

    /**
     * Selects the next URL in sequence from the URL list, starting from URL 0.
     *
     * @throws CCException if the attemptNumber is out of range for the size of the URL list.
     */
    public URL selectURL(URL[] aListOfURLs, int anAttemptNumber) throws CCException {
        // Arguments check:
        checkSelectionArguments(aListOfURLs, anAttemptNumber);

        // After the check the index is within 0..length-1, so attempt 0 picks the first URL,
        // attempt 1 the second, with no wrap-around.
        return aListOfURLs[anAttemptNumber];
    }

    /**
     * A null or empty list is a caller error and gets an unchecked IllegalArgumentException; an
     * attempt number outside the list is reported as a CCException instead.
     */
    private final void checkSelectionArguments(URL[] aListOfURLs, int anAttemptNumber) throws CCException {
        if (aListOfURLs == null || aListOfURLs.length == 0) {
            throw new IllegalArgumentException("The supplied list of URLS must contain at least one URL");
        }

        if (anAttemptNumber < 0 || anAttemptNumber >= aListOfURLs.length) {
            throw new CCException(CCErrorCodeManager.ERROR_GENERAL,
                                  "Illegal selectURL attempt: ListOfURLs.length=" +
                                  aListOfURLs.length +
                                  ", anAttemptNumber" +
                                  anAttemptNumber);
        }
    }

    /**
     * Decides whether to accept a response, if it is a non-exception then
     * it will be accepted, if an exception, then check if the next failover is available, otherwise rethrow.
     *
     * @param aResponse the response CC message if any (maybe null on failure)
     * @return <code>true</code> if the response should be accepted <code>false</code>
     *                           if a further attempt should be made (subject to URL availability).
     */
    public boolean acceptResponse(CCMessage aResponse, Exception anException, URL[] aListOfURLs, int anAttemptNumber) throws CCException {
        if (anException != null) {
            // The last URL has index length-1; with 3 URLs, attempts 0 and 1 return false for a
            // retry and attempt 2 rethrows.
            if (anAttemptNumber >= aListOfURLs.length - 1) {
                // there is no more URL to try, so propagate exception as failure:
                if (logger.isDebugEnabled()) {
                    logger.debug("attempt " + anAttemptNumber + " for " + toDebugString(aListOfURLs) + "unsuccesful - will rethrow", anException);
                }
                // Callers only ever see a CCException: an existing one is rethrown as is, an
                // IOException maps to ERROR_IO and anything else to ERROR_GENERAL.
                if (anException instanceof CCException) {
                    throw (CCException) anException;
                } else if (anException instanceof IOException) {
                    throw new CCException(CCErrorCodeManager.ERROR_IO, anException);
                } else {
                    throw new CCException(CCErrorCodeManager.ERROR_GENERAL, anException);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("attempt " + anAttemptNumber + " for " + toDebugString(aListOfURLs) + "unsuccesful - will retry", anException);
                }
                return false;
            }
        } else {
            // A null exception counts as success; the response itself is not inspected and may be
            // null.
            return true;
        }
    }

    /**
     * @return a simple list of the URLs for debugging.
     */
    private static String toDebugString(URL[] aListOfURLs) {
        // Entries are joined with ", " and have no trailing separator.
        StringBuffer _sb = new StringBuffer();
        for (int i = 0; i < aListOfURLs.length; i++) {
            _sb.append(aListOfURLs[i]);
            if (i < aListOfURLs.length - 1) {
                _sb.append(", ");
            }
        }
        return _sb.toString();
    }
}
