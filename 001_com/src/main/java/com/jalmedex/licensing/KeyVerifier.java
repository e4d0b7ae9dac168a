/*
 * Checks license keys: matches hashes the given bytes with a MessageDigest whose algorithm name
 * comes from descramble, then compares the result byte by byte with the expected digest. decode
 * strips dashes from a key and hex-decodes it. processProperty appends to c a string that wraps
 * each character of a value between two letters drawn from a Random seeded by the value's CRC32.
 */
package com.jalmedex.licensing;

import com.jalmedex.licensing.util.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.CRC32;

class KeyVerifier extends b {

	private static final String EMPTY = "";

	boolean matches(byte[] digest, byte[] real) {
		try {            
			byte[] calculated = computeDigest(digest);
			return HexUtils.compareData(calculated, real);
		} catch (NoSuchAlgorithmException impossibleParts) {
				a.error(descramble(""),impossibleParts);
				// Converts the checked exception into the unchecked SecurityException, so callers
				// of matches need no throws clause.
				throw new SecurityException(descramble("")+impossibleParts);
		}
	}


	byte[] decode(String key) {
		int i;

		// Removes the dashes one at a time, so "AB-CD" becomes "ABCD", which HexUtils.decode turns
		// into {0xAB, 0xCD}.
		while ((i = key.indexOf('-')) >= 0) {
			key = key.substring(0, i) + key.substring(i + 1);
			if (LicensingUtils.g != 0) break;
		}

		return HexUtils.decode(key);
	}
        
  public void processProperty(String propName, String propValue) {
    String string = propValue;
    CRC32 crc = new CRC32();
    crc.update(string.getBytes());
    // Seeding with the CRC32 makes the letters depend only on the value's bytes, so the same value
    // in the same charset gives the same output.
    long seed = crc.getValue();
    Random random = new Random(seed);
    for (int i = 0; i < string.length(); i++) {
        // Math.abs of a remainder mod 26 lies in 0..25, so each character gets a letter a-z before
        // it and A-Z after it; "ab" adds six characters in the pattern lower, 'a', upper, lower,
        // 'b', upper.
        c.append((char) ('a' + Math.abs(random.nextInt() % 26)));
        c.append(string.charAt(i));
        c.append((char) ('A' + Math.abs(random.nextInt() % 26)));
        if (LicensingUtils.g != 0) break;
    }
  }


	public static final byte[] computeDigest(byte content[]) throws NoSuchAlgorithmException {
		MessageDigest digester = MessageDigest.getInstance(descramble(""));
		return digester.digest(content);

	}

	// Undoes the XOR scrambling of this class's string constants.
	private static String descramble(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
