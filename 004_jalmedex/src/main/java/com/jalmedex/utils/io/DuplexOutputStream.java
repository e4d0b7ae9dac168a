/*
 * Copies every write and flush to two streams, always the main stream first and then the copy, so
 * an exception from the main stream leaves the copy untouched for that call.
 */
package com.jalmedex.utils.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DuplexOutputStream extends FilterOutputStream {

	private OutputStream other;

	public DuplexOutputStream(OutputStream main, OutputStream copy)
	{
		super(main);
		other = copy;
	}

	/**
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException
	{
		out.flush();
		other.flush();
	}

	/**
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] b) throws IOException
	{
		out.write(b);
		other.write(b);
	}

	/**
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		other.write(b, off, len);
	}

	/**
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException
	{
		out.write(b);
		other.write(b);
	}

	/**
	 * @see java.io.FilterOutputStream#close()
	 */
	public void close() throws IOException
	{
		// The inherited close flushes through the overridden flush, so both streams are flushed,
		// but only the main stream is closed.
		super.close();
	}

}
