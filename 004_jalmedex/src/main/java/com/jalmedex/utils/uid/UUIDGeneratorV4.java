package com.jalmedex.utils.uid;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * UUID generator implementation that creates UUIDs using the minimum of state information through the use of a pseudo random number generator.
 * Version 4 UUIDs have the form <tt>xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx</tt> where x is any hexadecimal digit and y is one of 8, 9, A, or B.
 */
public class UUIDGeneratorV4 extends UUIDGenerator
{
  private Random random;

  public UUIDGeneratorV4()
  {
    try {
      // If SHA1PRNG is not available, java.util.Random is used instead and UUIDs are still
      // produced.
      random = SecureRandom.getInstance("SHA1PRNG");
    } catch(NoSuchAlgorithmException e) {
      random = new Random();
      logger.error("instantiating SecureRandom SHA1PRNG", e);
      logger.warning("falling back to java.util.Random");
    }
  }

  /**
   * Generate a new UUID.
   */
  public UUID newUUID()
  {
    byte[] _bytes = new byte[16];
    random.nextBytes(_bytes);
    // The fixed bits are written after the random fill so that nextBytes cannot overwrite them.
    setReservedBits(_bytes);
    setVersionBits(_bytes);
    return new UUID(_bytes);
  }

  private void setReservedBits(byte[] aBytes)
  {
    byte _byte = aBytes[8];
    // Forces the top two bits of byte 8 to 10, so the fourth group starts with 8, 9, a or b.
    _byte |= 0x80;
    _byte &= 0xbf;
    aBytes[8] = _byte;
  }

  private void setVersionBits(byte[] aBytes)
  {
    byte _byte = aBytes[6];
    // Sets the high nibble of byte 6 to 4, e.g. 0xd3 becomes 0x43, so the third group always
    // starts with 4.
    _byte |= 0x40;
    _byte &= 0x4f;
    aBytes[6] = _byte;
  }

  // test purposes
  /* package */ Random testonly_getRandom()
  {
    return random;
  }

  public static void main(String[] args)
  {
    UUIDGenerator gen = new UUIDGeneratorV4();
    System.out.println("UUID=" + gen.newUUID().toString());
  }

}
