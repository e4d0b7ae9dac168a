package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.capeconnect.attachments.activation.XMLDataContentHandler;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.activation.DataContentHandler;
import javax.activation.DataHandler;
import javax.xml.transform.Source;

/**
 * Converts a <code>DataHandler</code> to a <code>Source</code>
 */
public class SourceTypeConverter implements TypeConverter {

  private final static DataContentHandler dch = new XMLDataContentHandler();

  /**
   * Converts a <code>DataHandler</code> to a <code>Source</code>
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
      DataHandler dh = (DataHandler) value;
      // The handler's own content is tried first; any failure here, including a ClassCastException
      // when the content is not a Source, is swallowed.
      try {
        return (Source) dh.getContent();
      } catch (Exception e) {}
      try {
        // Falls back to parsing the raw DataSource with the shared XMLDataContentHandler; only
        // this second failure is reported.
        return (Source) dch.getContent(dh.getDataSource());
      } catch (Exception e) {
        throw new TypeConversionException("failed to get Source instance from DataHandler: " + e.getClass().getName() + ": " + e.getMessage());
      }
    }
    return null;
  }
}
