package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.schema.types.Base64Binary;

/**
 * The Java type implementation for 
 * {@link com.jalmedex.xml.schema.types.Base64Binary}
 * instances. <p>
 * 
 */
public class Base64JavaType extends SimpleJavaTypeImpl
{
    /** Efficient decoding. */
    static final byte[] decodeTable = Base64Binary.decodeTable;

    /**
     * Constructs a new Base64JavaType.
     */
    public Base64JavaType ()
    {
        // The default Java class is Base64Binary.
        super(null, Base64Binary.class);
    }

    /**
     * This method converts a {@link Base64Binary} to a base64 encoded string.
     * {@code value} may be a {@link Base64Binary} object or a byte array.
     * If the given object value is null, the return value is null.
     * 
     * @param value The object to convert. It may be a {@link Base64Binary} 
     * object or an array of bytes.
     * @return A String that is the base 64 encoded image of the given binary.
     * @exception TypesException If the given value is not a {@link Base64Binary},
     * {@code byte[]}, or {@link Byte[]}.
     */
    public String asString (Object value) throws TypesException
    {
        byte[] bytes = null;

        // A null value gives a null result, not an empty string.
        if (value == null)
        {
            bytes = null;
        }
        else if (value instanceof Base64Binary)
        {
            bytes = ((Base64Binary)value).getContent();
        }
        else
        {
            // If the given value is an array of "primitive" bytes, just use it.
            if (value.getClass() == byte[].class)
            {
                // An exact class test is enough here, because array classes cannot be subclassed.
                bytes = (byte[])value;
            }
            else if (value.getClass() == Byte[].class)
            {
                bytes = (byte[])ArrayUtils.convertToPrimitiveArray((Byte[])value);
            }
            else
            {
                throw new TypesException(
                     new ResourceKey("serialization.types.base64.asstring"),
                     new Object[] { value.getClass().getName() });
            }
        }

        // A Base64Binary whose content is null also yields null.
        return (bytes != null ? encode(bytes) : null);
    }

    /**
     * Converts the given string into an object of the given type. The
     * string is assumed to be &quot;base 64&quot; encoded. If {@code string}
     * is null, a null object is returned. If the length of the given string is
     * 0, a zero-length array of bytes is used for conversion.
     *
     * @param string The base 64 encoded image.
     * @param asClass The result type.
     * If {@code asClass} is null, the default class this implementation handles
     * is assumed to be desired.
     * @return An object of the given type from converting the string into
     * the given class.
     * @exception TypesException If the string cannot be converted into the
     * needed type.
     * @see #getJavaClass()
     */
    public Object fromString (
        String string,
        Class asClass) throws TypesException
    {
        byte[] bytes = null;

        if (string == null)
        {
            // A null string passes null bytes on to convertValue.
            bytes = null;
        }
        else if (string.length() == 0)
        {
            // An empty string skips decoding and yields a zero-length array.
            bytes = new byte[0];
        }
        else
        {
            bytes = decode(string);
        }

        // If asClass is null, assume the default java class for this
        // implementation.

        asClass = (asClass == null) ? getJavaClass() : asClass;

        try
        {
            return TypeUtils.convertValue(bytes, asClass);
        }
        catch (TypeConversionException e)
        {
            // Only the target class name is reported; the cause is not chained.
            throw new TypesException(
                new ResourceKey("serialization.types.base64.fromstring"),
                new Object[] { asClass.getName() });
        }
    }

    /**
     * This method returns true if the check class is {@code byte[]} or is
     * assignable from {@code Byte[]} or the {@link Base64Binary} class.
     * 
     * @param checkClass The class to check against. Will not be null. The
     * given checkClass may be the class this instances represents, a base
     * class, or a derived class.
     * @return True if this implementation can handle the given class.
     */
    public boolean canHandleClass (Class checkClass)
    {
        // byte[] must match exactly, but Byte[] and Base64Binary also pass for any supertype of
        // them, such as Object, because the test is checkClass.isAssignableFrom(X).
        return (checkClass == byte[].class) ||
            checkClass.isAssignableFrom(Byte[].class) ||
            checkClass.isAssignableFrom(Base64Binary.class);
    }

    /**
     * Translates the specified byte array into a base64 string.
     * 
     * @param array The byte array to encode.
     * @return The &quot;base 64&quot; encoding of the given binary data.
     */
    public static String encode (byte[] array)
    {
        // array must not be null; an empty array gives "".
        int len = array.length;
        char[] charMapping = Base64Binary.charMapping;

        if (len == 0)
        {
            return "";
        }

        // Each full 3-byte group needs 4 chars, plus 4 for a trailing 1 or 2 bytes, e.g. 5 bytes
        // gives 1*4+4 = 8. When len is a multiple of 3, the last 4 chars stay unused and are
        // trimmed at the end.
        char[] out = new char[(len / 3) * 4 + 4];
        int i;
        int index = 0;
        int windex = 0;
        int c;

        // i counts the bytes still to encode; after the loop it is 0, 1 or 2.
        for (i = len; i >= 3; i -= 3)
        {
            // The & 0xff undoes sign extension, so a negative byte contributes 0..255 to the
            // 24-bit group.
            c = (((int)array[index++]) & 0xff) << 16;
            c += (((int)array[index++]) & 0xff) << 8;
            c += ((int)array[index++]) & 0xff;
            // c is below 2^24, so c >> 18 already fits in six bits and needs no mask.
            out[windex++] = charMapping[c >> 18];
            out[windex++] = charMapping[(c >> 12) & 0x3f];
            out[windex++] = charMapping[(c >> 6) & 0x3f];
            out[windex++] = charMapping[c & 0x3f];
        }

        // One leftover byte is 8 bits: six bits, then the last two shifted up by four, then two
        // '='. For 0xff the indices are 63 and 48.
        if (i == 1)
        {
            c = ((int)array[index]) & 0xff;
            out[windex++] = charMapping[c >> 2];
            out[windex++] = charMapping[(c << 4) & 0x3f];
            out[windex++] = '=';
            out[windex++] = '=';
        }
        else if (i == 2)
        {
            // Two leftover bytes are 16 bits, split as 6, 6 and 4 (shifted up by two), then one
            // '='.
            c = (((int)array[index]) & 0xff) << 8;
            c += ((int)array[index + 1]) & 0xff;
            out[windex++] = charMapping[c >> 10];
            out[windex++] = charMapping[(c >> 4) & 0x3f];
            out[windex++] = charMapping[(c << 2) & 0x3f];
            out[windex++] = '=';
        }

        // Only the windex chars actually written go into the string.
        return new String(out, 0, windex);
    }

    /**
     * Decodes the given base64 encoded string. The return value will have the
     * exact length as the decoded array. If an error occurs, a
     * {@link TypesException} is thrown.
     * 
     * @param string The base 64 encoded string to decode.
     * @return The array of bytes from decoding the given string.
     * @exception TypesException The string is not a valid base 64 encoded buffer.
     */
    public static byte[] decode(String string) throws TypesException
    {
        // Chars are collected into groups of four and each full group is decoded at once. Chars
        // left over after the last full group are discarded.
        char[] ibuf = new char[4];
        int ibufcount = 0;
        int length = string.length();
        // At most 3 bytes per 4 input chars; skipped chars only shrink this, so the buffer cannot
        // overflow. For 8 chars it holds 9 bytes.
        byte[] obuf = new byte[ (length / 4) * 3 + 3];
        int obufcount = 0;
        for (int i = 0; i < length; i++)
        {
            // '=' is always kept. Any other char is kept only if it lies inside decodeTable and
            // its entry is not 127; the length test keeps the index in range.
            char ch = string.charAt(i);
            if (ch == '=' ||
                ch < Base64JavaType.decodeTable.length && 
                Base64JavaType.decodeTable[ch] != (byte)127)
            {
                ibuf[ibufcount++] = ch;
                if (ibufcount == ibuf.length)
                {
                    ibufcount = 0;
                    obufcount += decode0(ibuf, obuf, obufcount);
                }
            }
        }
        if (obufcount == obuf.length)
        {
            return obuf;
        }
        else
        {
            // Returns an array exactly as long as the number of bytes decoded.
            byte[] ret = new byte[obufcount];
            System.arraycopy(obuf, 0, ret, 0, obufcount);
            return ret;
        }
    }

    /**
     * Decodes one four-char group into obuf at wp and returns how many bytes it wrote (1 to 3).
     */
    private static int decode0(char[] ibuf, byte[] obuf, int wp) throws TypesException
    {
        int outlen = 3;
        // The test on ibuf[2] comes after the one on ibuf[3], so "xx==" yields 1 byte and "xxx="
        // yields 2.
        if (ibuf[3] == '=')
        {
            outlen = 2;
        }
        if (ibuf[2] == '=')
        {
            outlen = 1;
        }
        int b0;
        int b1;
        int b2;
        int b3;

        try
        {
            // A char past the end of decodeTable is reported as an invalid character. Table values
            // for '=' positions are looked up but never reach the output.
            b0 = Base64JavaType.decodeTable[ibuf[0]];
            b1 = Base64JavaType.decodeTable[ibuf[1]];
            b2 = Base64JavaType.decodeTable[ibuf[2]];
            b3 = Base64JavaType.decodeTable[ibuf[3]];
        }
        catch (ArrayIndexOutOfBoundsException ae)
        {
            throw new TypesException(
                new ResourceKey("serialization.types.base64.invalidchar"));
        }

        try
        {
            switch (outlen)
            {
                // 6 bits of b0 and the top 2 of b1 form one byte; b0=63, b1=48 gives 0xfc | 0x3 =
                // 0xff, the reverse of the encode example.
                case 1:
                    // Two pad characters: the fragment yields one output byte.
                    obuf[wp] = (byte) ( ( (b0 << 2) & 0xfc) | ( (b1 >> 4) & 0x3));
                    break;
                case 2:
                    // One pad character: the fragment yields two output bytes.
                    obuf[wp++] = (byte) ( ( (b0 << 2) & 0xfc) | ( (b1 >> 4) & 0x3));
                    obuf[wp] = (byte) ( ( (b1 << 4) & 0xf0) | ( (b2 >> 2) & 0xf));
                    break;
                case 3:
                    // No pad characters: the fragment yields three output bytes.
                    obuf[wp++] = (byte) ( ( (b0 << 2) & 0xfc) | ( (b1 >> 4) & 0x3));
                    obuf[wp++] = (byte) ( ( (b1 << 4) & 0xf0) | ( (b2 >> 2) & 0xf));
                    obuf[wp] = (byte) ( ( (b2 << 6) & 0xc0) | (b3 & 0x3f));
                    break;
                default:
                    // outlen is always 1, 2 or 3 here.
                    return 0;
            }
        }
        catch (ArrayIndexOutOfBoundsException ae)
        {
            // Invalid pad-characters
            throw new TypesException(
                new ResourceKey("serialization.types.base64.invalidpadding"));
        }
        return outlen;
    }
}
