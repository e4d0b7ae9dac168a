package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.activation.DataHandler;
import javax.mail.internet.MimeMultipart;

/**
 * Converts a <code>DataHandler</code> to a <code>MimeMultipart</code>.
 */
public class MimeMultipartTypeConverter implements TypeConverter {

  /**
   * Converts a <code>DataHandler</code> to a <code>MimeMultipart</code>
   * @param value object to convert
   * @param toClass class to which value must be converted
   * @return converted object
   * @throws TypeConversionException  if conversion fails
   */
  public Object convert(Object value, Class toClass) throws TypeConversionException {
    if (value == null) {
      return null;
    }
    if (value instanceof DataHandler) {
      try {
        Object content = ((DataHandler) value).getContent();
        // Null content is returned as null; content of any other type falls through to null.
        if (content == null || content instanceof MimeMultipart) {
          return content;
        }
      } catch (Exception e) {
        // Any failure while reading content is reported as TypeConversionException.
        throw new TypeConversionException("Cannot read DataHandler content: " + e.getMessage(), e);
      }
    }
    // no other conversions supported
    return null;
  }
}
