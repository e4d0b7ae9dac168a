/*
 * MIME header names, the boundary and start parameter names, the default character encoding and
 * the swaRef type name used for SOAP messages with attachments.
 */
package com.jalmedex.capeconnect.attachments.mime;

import javax.xml.namespace.QName;

public interface MIMEConstants {
    public final static String HEADER_CONTENT_TYPE = "Content-Type";

    public final static String HEADER_CONTENT_ID = "Content-Id";

    public final static String HEADER_CONTENT_LOCATION = "Content-Location";

    public final static String HEADER_CONTENT_TRANSF_ENC = "Content-Transfer-Encoding";

    public final static String HEADER_CONTENT_LENGTH = "Content-Length";

    public final static String HEADER_MIME_VERSION = "Mime-Version";

    public final static String DEFAULT_CHAR_ENCODING = "UTF-8";

    /**
     * Read from the message Content-Type by MIMEMultipartInputStream; when absent, the first
     * delimiter line read sets the boundary.
     */
    public final static String PARAM_BOUNDARY = "boundary";

    /**
     * For a MIME message with multipart MIME content, this parameter identifies
     * the part containing the root SOAP message.
     */
    public final static String PARAM_START = "start";

    /**
     * TYPE_SWAREF is built from this namespace, so changing it changes the swaRef QName too.
     */
    public final static String NSURI_WSATTACHMENTS = "http://ws-i.org/profiles/basic/1.1/xsd";

    public final static QName TYPE_SWAREF = new QName(NSURI_WSATTACHMENTS,
            "swaRef");
}
