package com.jalmedex.xml.schema.types;

import com.jalmedex.utils.ArrayUtils;

import java.util.Arrays;

/**************************************
 * Holder for a value of the XML Schema
 * base64Binary type.
 */
public class Base64Binary extends EncodedBinary
{
    /**
     * The base64 alphabet: the character of each 6-bit value.
     */
    public static final char[] charMapping =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * The 6-bit value of each ASCII character, or 127 for characters outside the alphabet.
     */
    public static final byte[] decodeTable = new byte[128];

    static
    {
        Arrays.fill(decodeTable, (byte)127);
        for (int i = 0; i < charMapping.length; i++)
        {
            decodeTable[charMapping[i]] = (byte)i;
        }
    }

    public Base64Binary()
    {
        super();
    }

    public Base64Binary(byte[] content)
    {
        super(content);
    }

    /**
     * Returns this for Base64Binary, the internal array itself for byte[], a Byte[] for Byte[], and
     * a HexBinary built from the same content; null for anything else.
     */
    public Object getValueAs(Class cls)
    {
        if (cls == Base64Binary.class)
            return this;

        if (cls == byte[].class)
            return getContent();

        if (cls == Byte[].class)
            return ArrayUtils.convert(getContent());

        if (cls == HexBinary.class)
            return new HexBinary(getContent());

        return null;
    }

    /**
     * Only another Base64Binary can be equal, so a HexBinary with the same bytes is not.
     */
    public boolean equals(Object obj)
    {
        return (obj instanceof Base64Binary) && super.equals(obj);
    }

    public int hashCode()
    {
        return super.hashCode();
    }
}
