package com.jalmedex.lic.client;

import java.util.Random;
import java.util.zip.CRC32;

/**
 * Used Internally to create a visually identifiable version of application
 * parameters and hash values
 *
 */
public class Utils {

    /*
     * Scrambles a string: a random generator seeded with the string's CRC
     * supplies a lower case letter before and an upper case letter after
     * each character of the input.
     */
    public static String process(String startString) {
        CRC32 crc = new CRC32();
        crc.update(startString.getBytes());
        long crcl = crc.getValue();

        String out =  "";
        Random rand = new Random(crcl);
        for (int i = 0; i < startString.length(); i++) {
            out +=  (char) (Math.abs(rand.nextInt() % 26) + (int) 'a');
            out += startString.charAt(i);
            out +=  (char) (Math.abs(rand.nextInt() % 26) + (int) 'A');
        }

        return out;
    }

    /*
     *   Converts a byte into two lower case hex digits, most significant
     *   digit first.
     */
    public static String toHex(byte b) {
        String result = "";
        int upper = (b & 240) >> 4;
        int lower = b & 15;
        
        if (lower < 10) {
        	lower = 48 + lower;
        } else {
        	lower = 97 + (lower - 10);
        }
        result    += (char) lower;
        
        if (upper < 10) {
        	upper = 48 + upper;
        } else {
        	upper = 97 + (upper - 10);
        }
        result  = (char) upper + result;

        return result;
    }

    /**
     *  Given two hex chars and converts them back into a byte.
     */
    public static byte fromHex(char hibyte, char lobyte) {
        int lobit;
        if (lobyte < 48) {
            lobit = ((lobyte + 10 - 97) & 15);
        } else if (lobyte > 57) {
            lobit = ((lobyte + 10 - 97) & 15);
        } else {
            lobit = ((lobyte - 48) & 15);
        }

        int hibit;
        if (hibyte < 48) {
            hibit = ((hibyte + 10 - 97 << 4) & 240);
        } else if (hibyte > 57) {
            hibit = ((hibyte + 10 - 97 << 4) & 240);
        } else {
            hibit = ((hibyte - 48 << 4) & 240);
        }


        return (byte) (hibit | lobit);
    }
	
}
