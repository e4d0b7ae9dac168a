package com.jalmedex.utils.io;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * A reader that decodes a byte stream with a named encoding.
 */
public class FastInputStreamReader extends InputStreamReader
{
    /**
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public FastInputStreamReader(InputStream in, String encoding)
        throws UnsupportedEncodingException
    {
        super(in, encoding);
    }
}
