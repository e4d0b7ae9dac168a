/*
 * Turns a DataHandler, or a DataSource wrapped into one, into a java.awt.Image by checking the
 * declared content type and then taking the handler's content. Before the check the type is
 * lowercased, cut at ';', trimmed and unquoted. Null input and other value types yield null, while
 * non-image types, non-Image content and read failures raise TypeConversionException.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.awt.Image;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * Converts a <code>DataHandler</code> or <code>DataSource</code> to a
 * <code>java.awt.Image</code>.
 */
public class ImageTypeConverter implements TypeConverter {

  /**
   * Converts a <code>DataHandler</code> or <code>DataSource</code> to a
   * <code>java.awt.Image</code>.
   */
  public Object convert(Object value, Class toClass) throws TypeConversionException {
    if (value == null) {
      return null;
    }

    DataHandler dh = null;

    if (value instanceof DataHandler) {
      dh = (DataHandler) value;
    } else if (value instanceof DataSource) {
      dh = DataHandlerFactory.createDataHandler((DataSource) value);
    }

    if (dh != null) {
      String ct = dh.getContentType();
      // With no declared content type the prefix check is skipped, so the content itself must
      // still turn out to be an Image.
      if (ct != null) {
        ct = ct.toLowerCase();
        int index = ct.indexOf(';');
        if (index > 0) {
          // Drops parameters, for example "Image/PNG; name=a" becomes "image/png ", which the trim
          // then cleans.
          ct = ct.substring(0, index);
        }
        ct = ct.trim();
        if (ct.length() > 1 && (ct.charAt(0) == '"' || ct.charAt(0) == '\'')) {
          // Removes the first and last character, so "\"image/gif\"" becomes "image/gif".
          ct = ct.substring(1, ct.length() - 1);
        }
        if (!ct.startsWith("image/")) {
          throw new TypeConversionException("unsupported java.awt.Image type " + ct);
        }
      }
      try {
        Object result = dh.getContent();
        if (!(result instanceof Image)) {
          throw new TypeConversionException("failed to convert content with type " + dh.getContentType() + "to java.awt.Image. Conversion resulted in value of type " + ((result != null) ? result.getClass().getName() : "(null)"));
        }
        return (Image) result;
      } catch (IOException e) {
        throw new TypeConversionException("failed to convert value to java.awt.Image: " + e.getClass().getName() + ": " + e.getMessage());
      }
    }
    // Reached only when value is neither a DataHandler nor a DataSource.
    return null;
  }
}
