/*
 * Turns binary content, a Base64Binary or a raw byte array, into base64 text: format picks out the
 * bytes and passes them to encode, which maps each three bytes to four charMapping characters and
 * pads a short last group with '='.
 */
package com.jalmedex.xml.schema.types.formatter;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.SimpleTypeFormatter;

/**
 * Formatter for Base64Binary types. Also, formats byte [] array objects.
 */
public final class Base64Formatter implements SimpleTypeFormatter {
  private static final I18NHelper resources = I18NHelper.getInstance(Base64Formatter.class);

  /**
   * Uses {@link #encode(byte[] c)} to encode input, which is
   * expected to be either a <code>Base64Binary</code> instance or
   * a byte [] array.
   */
  public String format(Object input) {
    byte [] content = null;

    if(input == null) {
      content = null; //null will be returned

    } else if(input instanceof Base64Binary) {
      final Base64Binary b64 = (Base64Binary) input;
      content = b64.getContent();

    } else if(input.getClass() == byte[].class) {
      content = (byte []) input;

    } else { //neither Base64Binary nor byte [] array
      throw new IllegalArgumentException(resources.msg("xml.schema.types.b64.content", input.getClass().getName()));
    }

    String encoded = null;
    // Null input or a Base64Binary with null content yields null, not an empty string.
    if(content != null) {
      encoded = encode(content);
    }

    return encoded;
  }

  /**
   * Performs base64binary encoding, according to the XML Schema Datatype
   * specification.
   */
  public static String encode(final byte [] c) {
    final int csize = c.length;
    final char [] cs = Base64Binary.charMapping;
    String encoded;

    if(c.length == 0) {
      encoded = "";

    } else {
      // One spare group of four covers the padded tail; 5 bytes give 1*4+4 = 8 slots, and only the
      // first windex of them are kept at the end.
      final char [] out = new char[(csize/3)*4 + 4];
      int rindex = 0, windex = 0;
      int rest = csize;
      int output;
      while (rest >= 3){
         // Masking with 0xff stops negative bytes from sign-extending, so three bytes form one
         // 24-bit value cut into four 6-bit indexes.
         output = ((int)c [rindex++] & 0xff) << 16;
         output += ((int)c [rindex++] & 0xff) << 8;
         output += ((int)c [rindex++] & 0xff);

         out [windex++] = cs [output >> 18];
         out [windex++] = cs [(output >> 12) & 0x3f];
         out [windex++] = cs [(output >> 6) & 0x3f];
         out [windex++] = cs [output & 0x3f];
         rest -= 3;
      }

      // One leftover byte: its top 6 bits, then its low 2 bits shifted up by 4, then two '='
      // signs.
      if(rest == 1) {
         output = ((int)c [rindex++] & 0xff);
         out [windex++] = cs [output >> 2];
         out [windex++] = cs [(output << 4) & 0x3f];
         out [windex++] ='=';
         out [windex++] ='=';

      } else if(rest == 2) {
         // Two leftover bytes give 16 bits: three indexes, the last padded by shifting left 2,
         // then one '='.
         output = ((int)c [rindex++] & 0xff) << 8;
         output += ((int)c [rindex++] & 0xff);
         out [windex++] = cs [output >> 10];
         out [windex++] = cs [(output >> 4) & 0x3f];
         out [windex++] = cs [(output << 2) & 0x3f];
         out [windex++] ='=';
      }

      encoded = new String(out, 0, windex);
    }

    return encoded;
  }
}
