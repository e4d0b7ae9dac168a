/*
 * Converts between binary content and its Base64 text form for the serialization type system.
 * asString accepts a Base64Binary, a byte[] or a Byte[], gets a primitive byte array from it and
 * passes that to encode. fromString runs decode on the text and lets TypeUtils.convertValue turn
 * the bytes into the requested class, which defaults to Base64Binary. The class references in the
 * static fields are loaded by loadClass the first time a method needs them, and both character
 * tables come from Base64Binary.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.schema.types.Base64Binary;

/**
 * JavaType for handling Base64 data.
 *
 */
public class Base64JavaType extends SimpleJavaTypeImpl
{

  /**
   * Shared with Base64Binary. decode skips any character whose entry in this table is 127,
   * treating it as not part of the data.
   */
  static final byte[] decodeTable =
      com.jalmedex.xml.schema.types.Base64Binary.decodeTable;

  public Base64JavaType( JavaTypeFactory factory) throws TypesException
  {
    // Base64Binary becomes the Java class of this type, and fromString converts to it when the
    // caller passes no class.
    super(factory, base64BinaryClass == null ?
        base64BinaryClass = loadClass("com.jalmedex.xml.schema.types.Base64Binary")
        : base64BinaryClass);
  }

  public String asString(Object value) throws TypesException
  {
    String formatted = null;
    byte[] decoded;
    // A null value yields a null string rather than an exception. Only the final branch throws, so
    // every other type is rejected only after the three supported ones have been tried.
    if (value == null)
      decoded = null;
    else if (value instanceof Base64Binary)
      decoded = ((Base64Binary) value).getContent();
    else if (value.getClass() == (byteArrayClass == null ?
        byteArrayClass = loadClass("[B") : byteArrayClass))
      decoded = (byte[]) value;
    else if (value.getClass() == (byteObjectArrayClass == null ?
        byteObjectArrayClass = loadClass("[Ljava.lang.Byte;") : byteObjectArrayClass))
      decoded = (byte[]) ArrayUtils.convertToPrimitiveArray((Byte[]) value);
    else throw new TypesException("Base64Binary formatter only handles Base64Binary or byte[], not " + value.getClass().getName());
    // An empty array still reaches encode, which returns "" for it.
    if (decoded != null)
      formatted = encode(decoded);
    return formatted;
  }

  public Object fromString(String lexicalValue, Class asClass) throws TypesException
  {
    byte[] buffer;
    // Null text stays null and empty text becomes a zero-length array before conversion to the
    // requested class.
    if (lexicalValue == null) buffer = null;
    else if (lexicalValue.length() == 0)
      buffer = new byte[0];
    else
      buffer = decode(lexicalValue);
    asClass = asClass == null ? getJavaClass() : asClass;
    return TypeUtils.convertValue(buffer, asClass);
  }

  public boolean canHandleClass(Class javaClass)
  {
    // Only the exact byte[] class matches the first test. For Byte[] and Base64Binary the check
    // passes when the given class is that class or one of its supertypes, so Object is accepted
    // too.
    return javaClass == (byteArrayClass == null ?
        byteArrayClass = loadClass("[B") : byteArrayClass)
        || javaClass.isAssignableFrom(byteObjectArrayClass == null ?
        byteObjectArrayClass = loadClass("[Ljava.lang.Byte;") : byteObjectArrayClass)
        || javaClass.isAssignableFrom(base64BinaryClass == null ?
        base64BinaryClass = loadClass("com.jalmedex.xml.schema.types.Base64Binary")
        : base64BinaryClass);
  }

  public static String encode(byte[] binaryData)
  {
    int len = binaryData.length;
    char[] charMapping = Base64Binary.charMapping;
    String encodedString;
    if (len == 0) encodedString = "";
    else
    {
      int bits;
      // Allocates four characters per full 3-byte group plus room for one padded group. For
      // example, len 5 allocates 8 characters, and windex also ends at 8.
      char[] out = new char[len / 3 * 4 + 4];
      int rindex = 0;
      int windex = 0;
      int rest = len;
      while (rest >= 3)
      {
        // Packs three bytes into a 24-bit value. Each byte is masked with 0xff so negative bytes
        // don't sign-extend, and each 6-bit slice then selects one output character.
        bits = (((binaryData[rindex++] & 0xff)) << 16) +
               (((binaryData[rindex++] & 0xff)) << 8) +
               ((binaryData[rindex++] & 0xff));
        out[windex++] = charMapping[bits >> 18];
        out[windex++] = charMapping[(bits >> 12) & 0x3f];
        out[windex++] = charMapping[(bits >> 6) & 0x3f];
        out[windex++] = charMapping[bits & 0x3f];
        rest -= 3;
      }

      // A single leftover byte gives two characters: its top 6 bits, then its low 2 bits shifted
      // left by 4, followed by two '=' pads. For example, byte 0x4D gives indices 19 and 16.
      if (rest == 1)
      {
        bits = (int) (binaryData[rindex] & 0xff);
        out[windex++] = charMapping[bits >> 2];
        out[windex++] = charMapping[(bits << 4) & 0x3f];
        out[windex++] = '=';
        out[windex++] = '=';
      } else if (rest == 2)
      {
        // Two leftover bytes form 16 bits, split into slices of 6, 6 and 4 bits (the last shifted
        // left by 2), followed by a single '='.
        bits = ((((binaryData[rindex] & 0xff)) << 8) + (binaryData[rindex + 1] & 0xff));
        out[windex++] = charMapping[bits >> 10];
        out[windex++] = charMapping[(bits >> 4) & 0x3f];
        out[windex++] = charMapping[(bits << 2) & 0x3f];
        out[windex++] = '=';
      }

      // Cuts off the unused tail of out. When len is a multiple of 3, the last four slots are
      // never written.
      encodedString = new String(out, 0, windex);
    }
    return encodedString;
  }

  public static byte[] decode(String s) throws TypesException
  {
    char[] ibuf = new char[4];
    int ibufcount = 0;
    int length = s.length();
    // Upper bound on the output size. Skipped characters and padding make the real count smaller,
    // so the result is copied down to obufcount afterwards.
    byte[] obuf = new byte[length / 4 * 3 + 3];
    int obufcount = 0;
    char ch;
    for (int i = 0; i < length; i++)
    {
      ch = s.charAt(i);
      // Collects only '=' and characters that fall inside the table and don't map to 127. All
      // others, including characters beyond the table's length, are dropped without error.
      if (ch == '=' || (ch < decodeTable.length && decodeTable[ch] != (byte) 127))
      {
        ibuf[ibufcount++] = ch;
        // Each complete group of four characters is decoded at once, so a trailing partial group
        // of one to three characters is ignored.
        if (ibufcount == ibuf.length)
        {
          ibufcount = 0;
          obufcount += decode0(ibuf, obuf, obufcount);
        }
      }
    }
    // When the buffer was filled exactly, it is returned as is, without a copy.
    if (obufcount == obuf.length) return obuf;
    byte[] ret = new byte[obufcount];
    System.arraycopy(obuf, 0, ret, 0, obufcount);
    return ret;
  }

  private static int decode0(char[] ibuf, byte[] obuf, int wp) throws TypesException
  {
    // The padding decides the byte count: "xx==" gives 1 byte, "xxx=" gives 2 and no padding gives
    // 3. The ibuf[2] test runs second, so it wins when both positions hold '='.
    int outlen = 3;
    if (ibuf[3] == '=') outlen = 2;
    if (ibuf[2] == '=') outlen = 1;
    // Padding characters are looked up in the table as well, but their values only feed bits that
    // the shorter cases never write.
    int b0 = decodeTable[ibuf[0]];
    int b1 = decodeTable[ibuf[1]];
    int b2 = decodeTable[ibuf[2]];
    int b3 = decodeTable[ibuf[3]];
    switch (outlen)
    {
      case 1:
        // The 6 bits of b0 form the high part of the first byte, and the top 2 bits of b1 form its
        // low part.
        obuf[wp] = (byte) (((b0 << 2) & 0xfc) | (((b1 >> 4) & 0x03)));
        return 1;
      case 2:
        obuf[wp++] = (byte) (((b0 << 2) & 0xfc) | (((b1 >> 4) & 0x03)));
        obuf[wp] = (byte) (((b1 << 4) & 0xf0) | ((b2 >> 2) & 0x0f));
        return 2;
      case 3:
        obuf[wp++] = (byte) (((b0 << 2) & 0xfc) | (((b1 >> 4) & 0x03)));
        obuf[wp++] = (byte) (((b1 << 4) & 0xf0) | ((b2 >> 2) & 0x0f));
        obuf[wp] = (byte) (((b2 << 6) & 0xc0) | (b3 & 0x3f));
        return 3;
      default:
        throw new TypesException("error decoding base64 input");
    }
  }

  static Class base64BinaryClass, byteArrayClass, byteObjectArrayClass;
  /**
   * Turns a missing class into NoClassDefFoundError, so callers need no checked-exception
   * handling.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
