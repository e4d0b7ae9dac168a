/*
 * Holds a Utf8 constant-pool entry as raw bytes and decodes them to a String the first time it is
 * asked for, then caches the result. read takes a two-byte length and then that many bytes.
 * getString and toString share the one cached decode.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;

/**
 * Describes a utf8/ascii/string constant.
 * <p>Note: The JVM spec calls this type of entry a {@code Utf8}.</p>
 *
 */
public class ConstantUtf8Info extends ConstantInfo {

    public static final int TAG = 1;
    private byte[] bytes;

    private String string;

    public ConstantUtf8Info(ConstantPool constantPool, byte[] bytes) {
        super(constantPool, TAG);
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        // Returns a copy, so callers cannot change the bytes that the cached string was decoded
        // from.
        return (byte[])bytes.clone();
    }

    /**
     * Synchronized so that concurrent first calls do not race on the cached string field.
     */
    public synchronized String getString() {
        if (string == null) {
            int i, j;
            StringBuffer result = new StringBuffer(bytes.length);
            for (i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                // Java bytes are signed, so 0x80-0xFF arrive as negative values and fall under the
                // b < 0x01 test. For example, C3 A9 takes the two-byte branch: ((0xC3 & 0x1F) <<
                // 6) + (0xA9 & 0x3F) = 192 + 41 = 233, which is 'é'.
                if ((b > 0x7F) || (b < 0x01)) {
                    // Lead bytes 110xxxxx start two-byte sequences, 1110xxxx three-byte ones.
                    if ((b & 0xF0) < 0xE0) {
                        j = ((b & 0x1F) << 6) + (bytes[++i] & 0x3F);
                    } else {
                        j = ((b & 0x0F) << 12) + ((bytes[++i] & 0x3F) << 6) + (bytes[++i] & 0x3F);
                    }
                } else {
                    j = b;
                }

                result.append((char)j);
            }

            string = result.toString();
        }
        return string;
    }

    public String toString() {
        return getString();
    }

    public static ConstantUtf8Info read(DataInput di, ConstantPool constantPool) throws IOException {
        int length = di.readUnsignedShort();
        byte[] bytes = new byte[length];
        // readFully blocks until all length bytes are read and throws EOFException if the input
        // ends first.
        di.readFully(bytes);
        return new ConstantUtf8Info(constantPool, bytes);
    }

}
