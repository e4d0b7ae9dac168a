package com.jalmedex.lic.client;

import java.util.Random;
import java.util.zip.CRC32;

/**
 * This class contains utility methods for licence processing.
 */
public class Utils {
    /**
     * This is the one-way "hash" for the values
     */
    public static String process(String s) {
        CRC32 crc = new CRC32();

        crc.update(s.getBytes());

        long seed = crc.getValue();
        Random randy = new Random(seed);
        String ret = "";

        for (int i = 0; (i < s.length()); i++) {
            ret += (char) ('a' + Math.abs(randy.nextInt() % 26));
            ret += s.charAt(i);
            ret += (char) ('A' + Math.abs(randy.nextInt() % 26));
        }

        return ret;
    }

    /**
     * Convert a byte value into two hex digits.
     */
    public static String toHex(byte b) {
        int nibble0 = b & 0x0F;
        int nibble1 = (b & 0xF0) >> 4;
        char hex0 = (char) ((nibble0 < 10) ? ('0' + nibble0)
                                           : ('a' + (nibble0 - 10)));
        char hex1 = (char) ((nibble1 < 10) ? ('0' + nibble1)
                                           : ('a' + (nibble1 - 10)));

        return "" + hex1 + hex0;
    }

    /**
     * Convert two hex digits into a byte value.
     */
    public static byte fromHex(char nibble1, char nibble0) {
        int b0;
        int b1;

        if ((nibble0 >= '0') && (nibble0 <= '9')) {
            b0 = (int) (((nibble0 - '0') << 0) & 0x0F);
        } else {
            nibble0 &= 0xDF; // make upper case
            b0 = (int) (((10 + nibble0 - 'A') << 0) & 0x0F);
        }

        if ((nibble1 >= '0') && (nibble1 <= '9')) {
            b1 = (int) (((nibble1 - '0') << 4) & 0xF0);
        } else {
            nibble1 &= 0xDF; // make upper case
            b1 = (int) (((10 + nibble1 - 'A') << 4) & 0xF0);
        }

        return (byte) (b0 | b1);
    }
}
