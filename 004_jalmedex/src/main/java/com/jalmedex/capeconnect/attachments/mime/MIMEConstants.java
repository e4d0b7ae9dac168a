package com.jalmedex.capeconnect.attachments.mime;

/**
 * Common MIME constants
 * 
 *
 */
public interface MIMEConstants {

    // some MIME header strings
    final public static String HEADER_CONTENT_TYPE = "content-type"; //$NON-NLS-1$
    /**
     * Header names are lowercase, matching the literal names looked up elsewhere, e.g. in
     * DIMERecordWriter.
     */
    final public static String HEADER_CONTENT_ID = "content-id"; //$NON-NLS-1$
    final public static String HEADER_CONTENT_LOCATION = "content-location"; //$NON-NLS-1$
    final public static String HEADER_CONTENT_TRANSF_ENC = "content-transfer-encoding"; //$NON-NLS-1$
    final public static String HEADER_CONTENT_LENGTH = "content-length"; //$NON-NLS-1$
    final public static String HEADER_MIME_VERSION = "mime-version"; //$NON-NLS-1$

    /**
     * Like every interface field, this is implicitly public.
     */
    final static String DEFAULT_CHAR_ENCODING = "UTF-8"; //$NON-NLS-1$

    // some MIME content-type parameter strings
    /** boundary content-type parameter */
    final public static String PARAM_BOUNDARY = "boundary"; //$NON-NLS-1$
    /** start content-type parameter */
    final public static String PARAM_START = "start"; //$NON-NLS-1$

}
