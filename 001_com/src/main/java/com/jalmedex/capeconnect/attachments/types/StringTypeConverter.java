package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.utils.io.SerializableInputStream;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.internet.ContentType;

/**
 * Converts <code>DataHandler</code> and <code>DataSource</code> attchments to
 * to a String object.
 */
public class StringTypeConverter implements TypeConverter {

  /**
   * Converts a <code>DataHandler</code> to a <code>String</code>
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
      // Unwrapped so the raw bytes are decoded here instead of the handler's content object.
      value = ((DataHandler) value).getDataSource();
    }
    if (value instanceof DataSource) {
      DataSource ds = (DataSource) value;
      InputStream istream = null;
      try {
        // get the charset from the content-type
        ContentType ct = new ContentType(ds.getContentType());
        String charset = ct.getParameter("charset");
        // read the bytes from the datasource's inputstream
        istream = ds.getInputStream();
        byte[] bytes = SerializableInputStream.getBytesFromStream(istream);
        // construct a String object from the bytes and return it
        return (charset == null) ? new String(bytes) : new String(bytes, charset);
      } catch (Exception e) {
        throw new TypeConversionException("failed converting DataSource to String: " + e.getClass().getName() + ": " + e.getMessage());
      } finally {
        // The stream is closed on every path; a close failure is ignored so it cannot replace the
        // result or the original exception.
        try {
          if (istream != null) {
            istream.close();
          }
        } catch (IOException e) {}
      }
    }

    // default conversion
    return value.toString();
  }
}
