/*
 * Gives an InputStream over a byte array, a DataSource or a DataHandler. It returns null for null
 * or any other type, and wraps an IOException from the source in a TypeConversionException.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * Converts a DataSource or a DataHandler to an InputStream.
 */
public class InputStreamTypeConverter implements TypeConverter {

  public Object convert(Object value, Class toClass) throws TypeConversionException {
    if (value == null) {
      return null;
    }
    // The byte array is checked first and sits outside the try block, since a ByteArrayInputStream
    // reads from memory.
    if( value instanceof byte[] ) {
      return new ByteArrayInputStream( (byte[]) value );
    }
    try {
      if (value instanceof DataSource) {
        return ((DataSource) value).getInputStream();
      }
      if (value instanceof DataHandler) {
        return ((DataHandler) value).getInputStream();
      }
      // no other conversion types supported
      return null;
    } catch (IOException e) {
      throw new TypeConversionException("failed to convert value of type " + value.getClass().getName() + " to InputStream: " + e.getMessage());
    }
  }
}
