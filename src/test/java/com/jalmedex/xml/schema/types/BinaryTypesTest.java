package com.jalmedex.xml.schema.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.builtin.Base64JavaType;
import com.jalmedex.serialization.types.builtin.HexBinaryJavaType;
import com.jalmedex.xml.schema.types.parser.HexParser;

import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * xsd:base64Binary and xsd:hexBinary of arbitrary binary content through the serializer's Java
 * types.
 */
class BinaryTypesTest {

    private static byte[] allByteValues(int extra) {
        byte[] b = new byte[256 + extra];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) i;
        }
        return b;
    }

    @Test
    void base64RoundTripsEveryByteValueWithEachPadding() throws Exception {
        Base64JavaType type = new Base64JavaType();
        for (int extra = 0; extra < 3; extra++) {
            byte[] bytes = allByteValues(extra);
            String text = type.asString(new Base64Binary(bytes));
            assertEquals(Base64.getEncoder().encodeToString(bytes), text);

            Base64Binary back = (Base64Binary) type.fromString(text, Base64Binary.class);
            assertArrayEquals(bytes, back.getContent());
            assertArrayEquals(bytes, (byte[]) type.fromString(text, byte[].class));
        }
        // line breaks inside the text are skipped
        assertArrayEquals("any carnal pleasure".getBytes("US-ASCII"),
            (byte[]) type.fromString("YW55IGNh\r\ncm5hbCBwbGVhc3VyZQ==", byte[].class));
    }

    @Test
    void hexBinaryRoundTripAndBadDigits() throws Exception {
        HexBinaryJavaType type = new HexBinaryJavaType();
        byte[] bytes = allByteValues(0);
        String text = type.asString(bytes);
        assertEquals(512, text.length());
        assertEquals("000102", text.substring(0, 6));
        assertEquals("FF", text.substring(510));
        assertArrayEquals(bytes, ((HexBinary) type.fromString(text.toLowerCase(), null)).getContent());

        assertThrows(TypesException.class, () -> type.fromString("0G", null));
    }

    @Test
    void hexTextEndingInALineBreakIsDecoded() throws Exception {
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, HexParser.decode("0aff\n"));
    }
}
