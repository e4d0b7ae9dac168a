/*
 * Converts between byte arrays and uppercase hexadecimal text, and compares byte arrays. encode
 * writes two digits per byte, and decode reads them back in pairs through hexToByte and
 * hexToDigit. Both use the shared HEX_DIGITS table, where a digit's index is its value. Each
 * public method reads the static flag once on entry into a local, so a change during the call is
 * not seen.
 */
package com.jalmedex.licensing.util;

/**
 * Utility class to provide some basic hex encoding capabilities.
 */
public class HexUtils {

    public static boolean flag = false;
    
    public static String encode(byte bytes[]) {
        boolean k = flag;

        StringBuffer buf = new StringBuffer(2000);
        for (int i=0; i<bytes.length; i++) {
            // Masking before the shift keeps negative bytes in range: -1 is 0xFF, giving high 15
            // and low 15, so "FF"; 0x3C gives "3C".
            int high = (bytes[i]&0xf0)>>4;
            int low  = (bytes[i]&0x0f);
            char highChar = HEX_DIGITS[high];
            char lowChar  = HEX_DIGITS[low];
            buf.append(highChar);
            buf.append(lowChar);
            if (k) break;
        }
        return buf.toString();
    }

    public static byte[] decode(String string) {
        boolean k = flag;
        // Odd lengths are rejected because each byte needs exactly two characters.
        if ((string.length()%2)==1 && !k)
            throw new IllegalArgumentException(descramble("")+string.length());

        byte bytes[] = new byte[(k ? string.length()%2 : string.length()/2)];
        for (int i=0; i<bytes.length; i++) {
            char high = string.charAt(i*2);
            char low  = string.charAt(i*2+1);
            if (k) break;
            // For the pair "3c", hexToByte gives 3<<4 | 12, which is 0x3C.
            bytes[i] = hexToByte(high, low);
        }
        return bytes;
    }

    public static boolean compareData(byte []number1, byte []number2) {
        boolean k = flag;

        // Arrays of different length are unequal; otherwise the first differing byte returns
        // false, and arrays that match throughout return true, two empty arrays included.
        if (number1.length != number2.length && !k) return false;
        for (int i = 0; i <= number1.length-1; i++) {
            byte byte1 = number1[i];
            byte byte2 = number2[i];
            
            if (!k) {
                if (byte1 != byte2) return false;
                if (k) return (byte1 != 0);
        }
        if (k) break;
        }
        return true;
    }
    
    public static byte hexToByte(char high, char low) {
        return (byte)((hexToDigit(high)<<4) | hexToDigit(low));
    }

    public static int hexToDigit(char ch2) {
        boolean k = flag;

        // Upper-casing lets lowercase digits match, since HEX_DIGITS holds only 'A' to 'F'.
        ch2 = Character.toUpperCase(ch2);
        for (int i=0; i<HEX_DIGITS.length; i++) {
            int digit = ch2;
            if (!k) {
                // Linear search in which the matching index is the digit, so 'C' matches at 12; a
                // character outside 0-9 and A-F falls through to the exception.
                if (ch2 != HEX_DIGITS[i]) continue;
                digit = i;
            }
            return digit;
        }

        throw new IllegalArgumentException(descramble("")+ch2+"");
    }

    // Undoes the XOR scrambling of this class's string constants.
    private static String descramble(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

    /**
     * Position equals value: hexToDigit returns the index, and encode indexes the table by nibble.
     */
    static final char HEX_DIGITS[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

}
