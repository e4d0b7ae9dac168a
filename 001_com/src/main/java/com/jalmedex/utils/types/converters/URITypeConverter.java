package com.jalmedex.utils.types.converters;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A convert capable of converting a string or URI into a URI
 */
public class URITypeConverter implements TypeConverter {

  public Object convert(Object value, Class cls) throws TypeConversionException {
    URI result;
    if (value == null)
      result = null;
    else if (value instanceof URI)
      result = (URI)value;
    else if (value instanceof File)
      result = ((File)value).toURI();
    else if (value instanceof URL) {
      try {
        // A URL that is not valid as a URI, for example one with a space, throws, as the string
        // branch below does.
        result = new URI(value.toString());
      }
      catch (URISyntaxException e) {
        throw new TypeConversionException(e.getMessage());
      }
    }
    else {
      // Any other type is converted through toString. A null value returns null.
      String locationStr = value.toString();
      try {
        result = new URI(locationStr);
      }
      catch (URISyntaxException e) {
        throw new TypeConversionException(e.getMessage());
      }
    }
    return result;
  }

}
