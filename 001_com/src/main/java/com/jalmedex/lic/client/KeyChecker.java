package com.jalmedex.lic.client;

import java.security.MessageDigest;

/**
 *  Used internally to verify a licence key against the licence details.
 *
 */
public class KeyChecker {


    /*
     * Tests to see if the supplied values (company, user, expiry date) 
     * hash to the same as that supplied via the fourth argument string.
     *
     * It basically takes the string used to generate the license key:
     * <company>/<user>-<date>
     * hashes it, converts the hex digits of the supplied key (ignoring
     * minus signs) back into bytes, and compares the two hashes.
     */
    public static boolean check(
      String company, String user,
      String date, String key)
    {
        // first compose the same string we used when creating 
        // the message digest 
        String s = Utils.process(company) + "/" + 
                   Utils.process(user) + "-" +
                   Utils.process(date.toUpperCase());


        MessageDigest digest;
        byte[] hash, matchHash;

        try {
            digest = MessageDigest.getInstance(decode(""));
        } catch (Exception e) {
            return false;
        }

        hash = digest.digest(s.getBytes());

        // Generate the matching hash from the passed in string and
        // see if it is equal to the one computed above

        matchHash = new byte[hash.length];

        int len = key.length();
        int i = 0, j = 0;
        while (i < len) {
            if (key.charAt(i) == '-') {
                i++;
                continue;
            }

            if (i + 1 >= len) {
                return false;
            }

            if (j >= matchHash.length) {
                return false;
            }

            matchHash[j++] = Utils.fromHex(key.charAt(i), key.charAt(i + 1));
            i += 2;
        }

        // We now have both hashes so compare
        for (i = 0; i < hash.length; i++) {
            if (hash[i] != matchHash[i]) {
                return false;
            }
        }
        return true;
    }
    
    
	    // Reveals a string hidden by XOR with a repeating five-character key.
	    private static String decode(String in) {
	 	char[] data = in.toCharArray();
	 	for (int i = 0, len = data.length; i < len; i++) {
	 	  switch (i % 5) {
	 	    case 0:
	 	      data[i] = (char) (data[i] ^ 'P');
	 	      break;
	 	    case 1:
	 	      data[i] = (char) (data[i] ^ 'F');
	 	      break;
	 	    case 2:
	 	      data[i] = (char) (data[i] ^ 1);
	 	      break;
	 	    case 3:
	 	      data[i] = (char) (data[i] ^ 17);
	 	      break;
	 	    default:
	 	      data[i] = (char) (data[i] ^ 'd');
	 	      break;
	 	  }
	 	}
	 	return new String(data);
	    }
    
}
