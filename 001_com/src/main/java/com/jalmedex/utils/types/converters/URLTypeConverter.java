/*
 * Converts a URL, a URI, a File or the toString text of any other object into a URL, and returns
 * null for null input. The cls argument is ignored.
 */
package com.jalmedex.utils.types.converters;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * A convert capable of converting a string or URL into a URL
 */
public class URLTypeConverter implements TypeConverter {

  public Object convert(Object value, Class cls) throws TypeConversionException {
    URL result;
    if(value == null)
      result = null;
    else if(value instanceof URL)
      result = (URL)value;
    else if (value instanceof URI) {
      try {
        result = ((URI)value).toURL();
      }
      catch (MalformedURLException e) {
        throw new TypeConversionException(e.getMessage());
      }
    }
    else if (value instanceof File) {
      try {
        result = ((File)value).toURL();
      }
      catch (MalformedURLException exp) {
        throw new TypeConversionException(exp.getMessage());
      }
    }
    else {
      // The text is first parsed as an absolute URL. If that fails, it is treated as a file path,
      // so "data/in.txt" becomes a file URL resolved against the working directory.
      String locationStr = value.toString();
      try {
        result = new URL(locationStr);
      } catch (MalformedURLException exp) {
        try {
          result = new File(locationStr).toURL();
        } catch (MalformedURLException exp2) {
          // When both attempts fail, the reported message comes from the first URL parse, not from
          // the file attempt.
          throw new TypeConversionException(exp.getMessage());
        }
      }
    }
    return result;
  }
  
}
