package com.jalmedex.capeconnect.attachments.dime;

import javax.xml.namespace.QName;

/**
 * Masks are signed bytes; for a header byte 0x16, (b & MASK_VERSION) >> VERSION_SHIFT is 1, MB and
 * ME are set and CF is clear. A byte with its top bit set sign-extends, so also mask with 0xFF
 * before shifting.
 */
public interface DIMEConstants
{
  /** The mime type for dime messages */
  public final static String CONTENT_TYPE = "application/dime";

  /** The bit mask to check for the MB flag */
  public final static byte MASK_MB = (byte) 0x4;
  /** The bit mask to check for the ME flag */
  public final static byte MASK_ME = (byte) 0x2;
  /** The bit mask to check for the CF flag */
  public final static byte MASK_CF = (byte) 0x1;

  /**
   * Bitmask to get v-field.
   */
  public final static byte MASK_VERSION = (byte) 0xF0;

  /**
   * DIME shift version if the version is masked.
   */
  public final static int VERSION_SHIFT = 4;

  /**
   * Bitmask to get t-field.
   */
  public final static byte MASK_TYPE_T = (byte) 0xF0;

  /**
   * DIME type_t shift if the type_t is masked.
   */
  public final static byte TYPE_T_SHIFT = (byte) 4;

  /**
   * Unchanged type (e.g. attachment chunk).
   */
  public final static int TYPE_T_UNCHANGED = 0;

  /**
   * MIME media type.
   */
  public final static int TYPE_T_MIMETYPE = 0x01;

  /**
   * Absolute URI.
   */
  public final static int TYPE_T_ABSOLUTE_URI = 0x02;

  /**
   * Unknown type.
   */
  public final static int TYPE_T_UNKNOWN = 0x03;

  /**
   * No type.
   */
  public final static int TYPE_T_NONE = 0x04;

  /**
   * MIME header name under which the SOAP part and attachments carry their type URI.
   */
  public static final String URI_TYPE = "dime-uri-type";

  /**
   * Reference namespace whose "location" attribute links content to an attachment when no encoding
   * style is set.
   */
  public static final String NSURI_REFERENCE = "http://schemas.xmlsoap.org/ws/2002/04/reference/";
  public static final String NSURI_DIMEWSDL = "http://schemas.xmlsoap.org/ws/2002/04/dime/wsdl/";
  public static final String NSURI_CONTENT = "http://schemas.xmlsoap.org/ws/2002/04/content-type/";

  /**
   * Matched against appinfo element names when building DIMEAppInfo objects.
   */
  public static final QName QNAME_REF_LOCATION = new QName(NSURI_REFERENCE, "location");
  public static final QName QNAME_CONTENT_MEDIATYPE = new QName(NSURI_CONTENT, "mediaType");
  public static final QName QNAME_CONTENT_TYPE = new QName(NSURI_CONTENT, "type");
  public static final QName QNAME_CONTENT_DOCUMENTTYPE = new QName(NSURI_CONTENT, "documentType");

  /**
   * Values of the "_dime_layout_" operation property; open keeps trailing attachments for
   * interceptors, closed rejects them.
   */
  public static final String URI_LAYOUT_OPEN = "http://schemas.xmlsoap.org/ws/2002/04/dime/open-layout";
  public static final String URI_LAYOUT_CLOSED = "http://schemas.xmlsoap.org/ws/2002/04/dime/closed-layout";

  /** key for getting/setting attachments on call context */
  public String PROP_RESPONSE_ATTACHMENTS = "_dime_response_attach_";
  /** key for getting/setting attachments on call context */
  public String PROP_REQUEST_ATTACHMENTS = "_dime_request_attach_";

}
