/*
 * Checks a licence key against product, customer and expiry strings. Each string is scrambled by
 * Utils.process, the results are joined and hashed with MD5, and the digest is compared byte by
 * byte with the key's hex digits.
 */
package com.jalmedex.lic.client;

import java.security.MessageDigest;

/**
 * This class does licence key processing
 */
public class KeyChecker {
    public static boolean check(String productID, String customerID,
                                String expiryDate, String key) {
        String inputString = Utils.process(productID) + "/" +
                             Utils.process(customerID) + "-" +
                             Utils.process(expiryDate.toUpperCase());
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            // should never get here
            return false;
        }

        // getBytes uses the platform default charset, so non-ASCII input may hash differently on
        // other platforms.
        byte[] d = md.digest(inputString.getBytes());
        byte[] keyBytes = new byte[d.length];
        int i = 0;
        int j = 0;
        int len = key.length();
        int len2 = keyBytes.length;

        // Dashes are skipped only where a digit pair would start. A key is rejected if it has an
        // odd trailing digit or more pairs than the digest has bytes.
        while (i < len) {
            if (key.charAt(i) == '-') {
                i++;
                continue;
            }

            if (i + 1 >= len) {
                return false;
            }

            if (j >= len2) {
                return false;
            }

            keyBytes[j] = Utils.fromHex(key.charAt(i), key.charAt(i + 1));
            i += 2;
            j++;
        }

        // Bytes that the key did not fill stay zero and are still compared.
        for (i = 0; (i < d.length); i++) {
            if (d[i] != keyBytes[i]) {
                return false;
            }
        }

        return true;
    }
}
