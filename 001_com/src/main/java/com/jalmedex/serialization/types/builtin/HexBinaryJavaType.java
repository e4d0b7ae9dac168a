/*
 * Converts hexBinary values between their Java forms and hex text. asString first reduces a
 * HexBinary, byte[] or Byte[] to a byte array and then passes it to encode. fromString trims the
 * text, decodes it with HexParser, and returns a HexBinary or the bytes converted by TypeUtils.
 * Each failure becomes a TypesException that carries the input.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.schema.types.HexBinary;
import com.jalmedex.xml.schema.types.parser.HexParser;

import java.text.ParseException;

/**
 * The Java type for xsd:hexBinary values, held as {@link HexBinary}, byte[] or Byte[]. Written as
 * upper case hex digits, two per byte.
 */
public class HexBinaryJavaType extends SimpleJavaTypeImpl
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public HexBinaryJavaType()
    {
        super(null, HexBinary.class);
    }

    public String asString(Object value) throws TypesException
    {
        byte[] bytes;
        if (value == null)
        {
            return null;
        }
        else if (value instanceof HexBinary)
        {
            bytes = ((HexBinary)value).getContent();
        }
        else if (value instanceof byte[])
        {
            bytes = (byte[])value;
        }
        else if (value instanceof Byte[])
        {
            bytes = (byte[])ArrayUtils.convertToPrimitiveArray((Byte[])value);
        }
        else
        {
            throw new TypesException(
                new ResourceKey("serialization.types.hexbinary.asstring"),
                new Object[] { value.getClass().getName() });
        }
        // A HexBinary whose content is null gives null text rather than an empty string.
        return (bytes == null) ? null : encode(bytes);
    }

    /**
     * A null class gives a {@link HexBinary}; other classes are converted from the decoded bytes.
     */
    public Object fromString(String string, Class asClass) throws TypesException
    {
        if (string == null)
        {
            return null;
        }
        byte[] bytes;
        try
        {
            // Whitespace around the text is trimmed off before decoding; a parse error is reported
            // with the untrimmed text and the parser's message.
            bytes = HexParser.decode(string.trim());
        }
        catch (ParseException e)
        {
            throw new TypesException(
                new ResourceKey("serialization.types.hexbinary.fromstring"),
                new Object[] { string, e.getMessage() });
        }
        asClass = (asClass == null) ? getJavaClass() : asClass;
        if (asClass == HexBinary.class)
        {
            return new HexBinary(bytes);
        }
        try
        {
            // Other classes, such as byte[] or Byte[], are produced from the decoded bytes by
            // TypeUtils; a failed conversion reports the text and the class name.
            return TypeUtils.convertValue(bytes, asClass);
        }
        catch (TypeConversionException e)
        {
            throw new TypesException(
                new ResourceKey("serialization.types.hexbinary.fromstring"),
                new Object[] { string, asClass.getName() });
        }
    }

    /**
     * byte[] must match exactly; Byte[] and HexBinary also pass for their supertypes.
     */
    public boolean canHandleClass(Class checkClass)
    {
        return checkClass == byte[].class ||
            checkClass.isAssignableFrom(Byte[].class) ||
            checkClass.isAssignableFrom(HexBinary.class);
    }

    public static String encode(byte[] bytes)
    {
        // Each byte takes two characters, so 3 bytes give 6 characters and an empty array gives an
        // empty string.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask is needed because bytes are signed. 0xA5 is -91, -91 >> 4 is -6, and -6 &
            // 0xf is 10, which gives 'A'. The low nibble, 5, gives '5', so the pair is "A5".
            out[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
