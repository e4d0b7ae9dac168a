package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.HexBinary;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.Arrays;

/**
 * Turns hexBinary text into a HexBinary; decode can also be called on its own.
 */
public final class HexParser implements SimpleTypeParser {
	private static final I18NHelper resources = I18NHelper.getInstance(DurationParser.class);

    // Used for decoding quickly.  For any given character c:
    //
    //  minorMapping[c]
    //
    // will yield an integer value corresponding to that hex digit.  For non-valid
    // digits the table will yield the value INVALID_VALUE.  This helps in
    // seperating the check of valid values from the table mapping.
    
    private static final int INVALID_VALUE = 16;
    /**
     * Indexed by character code for 0 to 255 only, so a higher character throws and is reported as
     * the generic invalid-hex error.
     */
    private static final int[] minorMapping = new int[256];
    static {
        // Filling first leaves every non-hex code at INVALID_VALUE; the loops then overwrite the
        // 22 valid digits.
        Arrays.fill(minorMapping, INVALID_VALUE);
        for (int i = '0'; i <= '9'; i++) {
            minorMapping[i] = i - '0';
        }
        
        for (int i = 'a'; i <= 'f'; i++) {
            minorMapping[i] = i - 'a' + 10;
        }

        for (int i = 'A'; i <= 'F'; i++) {
            minorMapping[i] = i - 'A' + 10;
        }
    }
    
    /**
     * Creates a HexBinary object from a hexString.
     * @param hexString the hex-encoded text
     * @return a HexBinary holding the decoded bytes, or null if hexString is null.
     */
    public Object parse(String hexString) throws ParseException {
    	byte[] value;
    	if (hexString == null) {
    		value = null;
    	} else if (hexString.length() == 0) {
            // Empty input gives an empty array rather than null.
            value = new byte[0]; 
    	} else {
    		value = decode(hexString);
    	}
        
        return (value == null) ? null : new HexBinary(value);
    }
    
    public static byte[] decode(String hexString) throws ParseException {
        
        byte[] out;
        
        if (hexString == null) {
        	out = null;
        } else {
	        int len = hexString.length();
	        // Sized for input without whitespace, since each output byte consumes two characters.
	        byte[] decoded = new byte[len / 2];
	        
	        int i = 0;
	        try {
				int j = 0;
		        while (i < len) {
		            char c;
		            
		            while (Character.isWhitespace(c = hexString.charAt(i++)) && i < len); 
		            if (Character.isWhitespace(c)) break;
		            
		            // Decode the value based on the minor mapping.  If there is no
		            // valid mapping a value of INVALID_VALUE is returned.  An invalid
		            // high half pushes the OR of both values above 255; an invalid
		            // low half is checked directly.
		            
		            int high = minorMapping[c] << 4;
		            // The low digit is read from the very next character, so whitespace is skipped
		            // only before a pair, never inside it; an odd digit count runs past the end.
		            int low = minorMapping[hexString.charAt(i++)];
		            
		            // For "G1" the high part is 16 << 4 = 256, so the OR is 257.
		            if ((high | low) > 255 || low == INVALID_VALUE) {
		            	throw new ParseException(resources.msg("xml.schema.types.hex.invalidoctet", "'" + hexString.charAt(i-2) + hexString.charAt(i-1) + "'"), i);
		            }
		            
		            // The combined value may be > 127 in which case it needs to be
		            // shifted into the signed byte range
		            decoded[j++] = (byte) (high + low - (high > 127 ? 256 : 0)); 
		        }
	            
		        // Skipped whitespace means fewer than len / 2 bytes were written, so the result is
		        // trimmed to the count actually decoded.
		        if (j == decoded.length) {
		            out = decoded;
		        } else {
		            out = new byte[j];
		            System.arraycopy(decoded, 0, out, 0, j);            
		        }
	        } catch (ParseException e) {
	        	throw e;
	        } catch (Exception e) {
	        	// Running past the end of the string and characters above 255 land here, reported
	        	// at the position where decoding stopped.
	        	throw new ParseException(resources.msg("xml.schema.types.hex.invalid"), i);
	        }
        }
        return out; 
    }
}
