package com.jalmedex.licensing;

import com.jalmedex.licensing.util.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * A utility class to check a License Key.
 */
class CCKeyChecker extends KeyCheckerImpl {
    /**
     * The name of the message-digest engine used to generate
     * the digital signature.
     */
    private final static String messageDigestEngine = "MD5";

    /**
     * Checks the given license data against the given key data.
     *
     * @exception java.lang.SecurityException Thrown if the
     * digest engine cannot be found.
     */
    boolean checkLicenseData(byte[] licenseData, byte[] keyData) {

       try {

         // generate the signature to compare
         byte[] digest = computeDigest(licenseData);

         // compare both signatures
         return HexUtils.compareData(digest, keyData);

        } catch (NoSuchAlgorithmException nsae) {
          logger.error("getting digest engine", nsae);
          throw new SecurityException("Cannot find expected signature engine : " + nsae);
        }
    }

    byte[] decodeLicenseKey(String licenseKey) {
		// the license key may contain '-' separators;
		// we must remove these for decoding.
		int pos = licenseKey.indexOf('-');
		while (pos >= 0) {
			licenseKey = licenseKey.substring(0, pos) + licenseKey.substring(pos+1);
			pos = licenseKey.indexOf('-');
		}

        return HexUtils.decode(licenseKey);
    }

	/**
	 * Processes the given License property.
	 */
	public void processProperty(String key, String value) {
		String inputString = value;

		CRC32 crc = new CRC32();
		crc.update(inputString.getBytes());
		long seed = crc.getValue();

		Random randy = new Random(seed);

		for (int i = 0; i < inputString.length(); i++) {
			buff.append((char)(Math.abs(randy.nextInt() % 26) + 97));
			buff.append(inputString.charAt(i));
			buff.append((char)(Math.abs(randy.nextInt() % 26) + 65));
		}
	}

    /**
     * Computes the digest of the given byte array.
     */
   public static final byte[] computeDigest(byte[] inputData) throws NoSuchAlgorithmException {
        // get the digest engine
        MessageDigest md = MessageDigest.getInstance(messageDigestEngine);
        // digest the given byte[]
        byte[] data = md.digest(inputData);
        // success
        return data;
    }

}
