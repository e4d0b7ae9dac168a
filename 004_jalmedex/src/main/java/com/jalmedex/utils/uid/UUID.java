package com.jalmedex.utils.uid;

import com.jalmedex.utils.assertion.Assert;

import java.io.Serializable;

/**
 * A 128 bit Universally Unique IDentifier.
 * <p>
 * For example: <tt>550e8400-e29b-11d4-a716-446655440000</tt>.
 * </p>
 * <p>
 * By default UUIDs are produced by the UUIDGeneratorV4, which generates Version 4 UUIDs
 * from pseudo random numbers.
 * </p>
 * 
 */
public class UUID implements Serializable
{
  /**
   * The caller's array is kept as is, not copied, so it must not be changed after construction.
   */
  byte[] bytes;

  /**
   * Create a UUID from a byte-array.
   * @param aBytes the 16 bytes of the UUID.
   */
  public UUID(byte[] aBytes)
  {
    Assert.PreCondition(aBytes.length == 16);
    bytes = aBytes;
  }

  /**
   * Gets the string form of this UUID as specified in RFC-4122.
   * @return hex string formatted in accordance with RFC-4122.
   */
  public String toString()
  {
    // Groups of 4, 2, 2, 2 and 6 bytes give 32 hex digits plus 4 hyphens, 36 chars in all.
    StringBuffer _sb = new StringBuffer(36);
    appendChars(_sb, 0, 3);
    _sb.append('-');
    appendChars(_sb, 4, 5);
    _sb.append('-');
    appendChars(_sb, 6, 7);
    _sb.append('-');
    appendChars(_sb, 8, 9);
    _sb.append('-');
    appendChars(_sb, 10, 15);
    return _sb.toString();
  }

  public boolean equals(Object anOther)
  {
    // instanceof is false for null, so equals(null) returns false.
    if (anOther instanceof UUID) {
      byte[] _otherbytes = ((UUID) anOther).bytes;
      for (int i = 0; i < 16; i++) {
        if (bytes[i] != _otherbytes[i]) return false;
      }
      return true;
    } else {
      return false;
    }
  }

  public int hashCode()
  {
    int _result = 0;
    for (int i = 0; i < 16; i++) {
      // Sum of the unsigned bytes, so the hash lies between 0 and 16 * 255 = 4080; equal UUIDs
      // always hash equal.
      _result += toUnsigned(bytes[i]);
    }
    return _result;
  }

  private void appendChars(StringBuffer aBuffer, int aFromByteIndex, int aToByteIndex)
  {
    for (int i = aFromByteIndex; i <= aToByteIndex; i++) {
      // Each byte becomes two lowercase hex digits, high nibble first: 0xA7 gives "a7".
      int _byte = toUnsigned(bytes[i]);
      int _high4 = _byte >> 4;
      int _low4 = _byte & 0x000f;
      aBuffer.append(hexDigit(_high4));
      aBuffer.append(hexDigit(_low4));
    }
  }

  static char hexDigit(int value)
  {
    if (Assert.ENABLED) Assert.PreCondition(value < 16 && value >= 0);
    if (value >= 10)
      return (char)(value - 10 + 'a');
    else
      return (char)(value + '0');
  }

  static int toUnsigned(byte aByte)
  {
    // Maps -128..-1 to 128..255, e.g. (byte)0xA7 = -89 becomes 167.
    return aByte < 0 ? aByte + 256 : aByte;
  }
}
