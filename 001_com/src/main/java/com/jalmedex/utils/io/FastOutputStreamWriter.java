package com.jalmedex.utils.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * A writer that encodes characters with a named encoding onto a byte stream. The encoded bytes
 * are buffered and reach the stream on flush or close.
 */
public class FastOutputStreamWriter extends OutputStreamWriter
{
    /**
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public FastOutputStreamWriter(OutputStream out, String encoding)
        throws UnsupportedEncodingException
    {
        super(out, encoding);
    }
}
