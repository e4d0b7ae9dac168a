package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MimeHeaders;

/**
 * MimeHeaders is a container for RFC822-type headers that are allowed in MIME parts.
 * Each MimeHeader consists of name and value pair.
 */
public class CCMimeHeaders extends MimeHeaders
{
	private static final I18NHelper resources = I18NHelper.getInstance(CCMimeHeaders.class);

	public CCMimeHeaders()
	{
		super();
	}

	public CCMimeHeaders(InputStream in) throws IOException
	{
		read(in);
	}

	/**
	 * Reads headers until the stream ends. A blank line is an error, so the stream must hold only
	 * the header block. A line starting with a space or tab is folded into the previous header
	 * with its CRLF kept. Headers are stored with setHeader, so a repeated name keeps only its
	 * last value.
	 */
	public void read(InputStream in) throws IOException
	{
		HeaderLineInputStream lineIn = new HeaderLineInputStream(in);
		StringBuffer toAdd = new StringBuffer(64);
		String line;
		char chr0;
		while ((line = lineIn.readLine()) != null)
		{
			if (line.length() == 0)
				throw new IOException(resources.msg("soap.saaj.mime.blankheader"));

			chr0 = line.charAt(0);
			// A continuation line before any header is malformed.
			if (chr0 == ' ' || chr0 == '\t')
			{
				// continuation
				if (toAdd.length() == 0)
					throw new IOException(resources.msg("soap.saaj.mime.cont"));	// malformed mime message
				toAdd.append("\r\n").append(line);
			}
			else
			{
				// not starting with tab/space...
				if (toAdd.length() > 0)	// if completed line is pending
					setHeaderLine(toAdd);
				toAdd.delete(0, toAdd.length());	// reset buffer
				toAdd.append(line);
			}
		}
		// The last header has no following line to flush it, so it is stored here.
		if (toAdd.length() > 0)	// if completed line is pending
			setHeaderLine(toAdd);
	}

	/**
	 * Splits a header at its first colon, searching from index 1, and trims spaces and tabs from
	 * the name and the value. Example: "Content-Type : text/xml " gives the name "Content-Type"
	 * and the value "text/xml".
	 */
	public void setHeaderLine(StringBuffer buf) throws IOException
	{
		// 1. find header name:
		String name = null;
		String value = "";
		int i = 1, j;
		int size = buf.length();
		char chr;
		for (; i < size; i++)
		{
			chr = buf.charAt(i);
			if (chr == ':')
			{
				// found colon:
				for (j = i; --j >= 0;)
				{
					chr = buf.charAt(j);
					if (chr != ' ' && chr != '\t')
					{
						name = buf.substring(0, j+1);
						break;
					}
				}
				if (name == null)
					throw new IOException("invalid header line '" + buf + "'");
				break;
			}
		}

		// 2. find header value:
		// - this is everything (trimmed) between the colon and the end of the header (eoh)
		int start = -1;	// -1 indicates nothing found yet
		// With no colon, i equals size, so this finds nothing and name stays null.
		for (j = i+1; j < size; j++)
		{
			chr = buf.charAt(j);
			if (chr != ' ' && chr != '\t')
			{
				start = j;
				break;
			}
		}
		// A value that is empty or only whitespace stays "".
		if (start != -1)
		{
			for (j = size; --j >= start;)
			{
				chr = buf.charAt(j);
				if (chr != ' ' && chr != '\t')
				{
					if (j >= start)
						value = buf.substring(start, j+1);
					break;
				}
			}
		}
		// A line without any colon is rejected here.
		if (name == null)
			throw new IOException(resources.msg("soap.saaj.mime.invalidhdr", buf));
		setHeader(name, value);
	}

}
