/*
 * Parses a block of MIME header lines from a stream into a CCMessageHeaders object, so callers
 * never handle JavaMail header types. A JavaMail parse failure is reported as an IOException.
 */
package com.jalmedex.capeconnect.attachments.mime;

import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

/**
 * 
 * Helper class for MIME code
 *
 */
public final class MIMEHelper {

    private MIMEHelper() {
    }

    /**
     * Read MIME headers from an InputStream into a CCMessageHeaders object
     */
    public static final CCMessageHeaders readHeaders(InputStream is) throws IOException {
        try {
            CCMessageHeaders headers = CCMessageFactory.getInstance().createDefaultHeaders();
            // InternetHeaders reads header lines up to the blank line that ends them, leaving the
            // stream at the start of the body.
            InternetHeaders iHeaders = new InternetHeaders(is);
            if (iHeaders != null) {
                for (Enumeration e = iHeaders.getAllHeaders(); e.hasMoreElements();) {
                    Header _javamailHdr = (Header) e.nextElement();
                    String _hdrName = _javamailHdr.getName();
                    headers.setHeader(_hdrName, _javamailHdr.getValue());
                }
            }
            return headers;
        } catch (MessagingException e) {
            // Rethrown as IOException with text such as "javax.mail.MessagingException: " followed
            // by the original message.
            throw new IOException(new StringBuffer().append(e.getClass().getName()).append(": ").append(e.getMessage()).toString());
        }
    }

}
