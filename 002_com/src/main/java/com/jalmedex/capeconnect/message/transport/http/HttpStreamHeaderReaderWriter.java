package com.jalmedex.capeconnect.message.transport.http;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.transport.HeaderReaderWriter;
import com.jalmedex.capeconnect.ccmessage.CCMessageFactory;
import com.jalmedex.capeconnect.message.transport.Header;
import com.jalmedex.capeconnect.message.transport.ReadLineBufferedInputStream;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * A HeaderReaderWriter that uses a {@link ReadLineBufferedInputStream} to read incoming HTTP headers
 * line by line.
 */
public class HttpStreamHeaderReaderWriter implements HeaderReaderWriter {
	private ReadLineBufferedInputStream in;
	private OutputStream out;
	/**
	 * Charset name passed to String.getBytes for every status and header line written here.
	 */
	public final static String ENCODING_HEADER = "US-ASCII";
	private final static Logger logger = LogControl.getLogger("capeconnect.msg-transport.HttpStreamHeaderReaderWriter");

	public HttpStreamHeaderReaderWriter(InputStream inStream, OutputStream outStream) {
		init(inStream, outStream);
	}

	public void init(InputStream inStream, OutputStream outStream) {
		// An existing ReadLineBufferedInputStream is reused so that bytes it has already buffered
		// are not lost; any other stream is wrapped so the caller's stream stays open.
		this.in = (inStream instanceof ReadLineBufferedInputStream) ? (ReadLineBufferedInputStream)inStream :
			ReadLineBufferedInputStream.getNocloseInstance(inStream);
		this.out = outStream;
	}

	public CCMessageContext getMessageContext() throws CCException {
		// Each call starts a new context and reads lines up to the blank line, so the header block
		// is consumed from the stream.
		CCMessageContext context = CCMessageFactory.createDefaultContext();
		try {
			Header.readHeaders(in, context, logger);
		} catch (IOException e) {
			throw new CCException(CCErrorCodeManager.ERROR_HEADER_FORMAT, "failed reading header", e);
		}
		return context;
	}

	/**
	 * Write an HTTP response status code line.
	 * See {@link HeaderReaderWriter} doc for details.
	 * @param aResponseCode the response code.
	 * @throws CCException if any errors occur.
	 */
	public void writeResponseCode(int aResponseCode) throws CCException {
		String _strStatus = "";
		// Only 200 and 500 get reason text; any other code is written with an empty reason, for
		// example "HTTP/1.0 404 \r\n".
		switch (aResponseCode) {
			case HttpURLConnection.HTTP_OK:
				_strStatus = "OK";
				break;
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				_strStatus = "ERROR";
				break;
		}
		try {
			writeEncodedString(
			        out,
					"HTTP/1.0 " + aResponseCode + " " + _strStatus + "\r\n",
					ENCODING_HEADER
			);

		} catch (java.io.IOException aException) {
			throw new CCException(CCErrorCodeManager.ERROR_IO, "failed writing Status code", aException);
		}
	}

	/**
	 * HTTP header-writing method.
	 *
	 * @param context the headers to write to the output stream.
	 * @throws CCException if any errors occur.
	 */
	public void writeHeaders(CCMessageContext context) throws CCException {
		try {
			if (context != null) {
				Iterator iter = context.nameIterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					// A value that is not a String raises a ClassCastException, which the catch
					// below reports as a CCException.
					writeHeader(out, HttpTransport.fixHeaderName(key), (String)context.get(key));
				}
			}
			// The header terminator is written even when the context is null, so the header block
			// is always closed.
			out.write(HttpTransport.BYTES_HEADER_END);
		} catch (Exception e) {
			throw new CCException(CCErrorCodeManager.ERROR_HEADER_FORMAT, "failed writing HTTP headers", e);
		}
	}

	protected static void writeHeader(OutputStream stream, String name, String value)
			throws IOException {
		writeEncodedString(stream, name + ": " + value + "\r\n", ENCODING_HEADER);
	}

	protected static void writeEncodedString(OutputStream stream, String string, String encoding)
			throws IOException {
		// A null string writes nothing.
		if (string == null) {
			return;
		}
		// UTF-8 is used only when no encoding is given.
		byte[] bytes = string.getBytes(encoding == null ? "UTF-8"
				: encoding);
		stream.write(bytes);
	}


	/**
	 * Find the path info, if any (e.g. /demo/Activator from "POST /demo/Activator HTTP/1.0"),
	 * give the web context (e.g. /demo) if any.
	 *
	 * @param aHttpPostLine the first line that was sent by this client
	 * @param aWebContext the URL of the webapp to which this service caller will connect, this must be
	 * the concatenation of all first 3 parts of the URL: '/demo' from 'http/localhost/8181/demo'
	 */
	protected static String getPathInfoFromPostLine(String aHttpPostLine, String aWebContext)
			throws CCException {
		// Strip the beginning off which should always be "^POST "
		String _pathInfo = aHttpPostLine.substring("POST ".length());

		// Strip the end off which should always be " HTTP/1.0", etc.
		_pathInfo = _pathInfo.substring(0, _pathInfo.lastIndexOf(" "));

		// "POST /demo/Activator HTTP/1.0" gives /Activator with context /demo, and /demo/Activator
		// with context /.
		if ("/".equals(aWebContext)) {
			// root context, so return entire remaining string:
			return _pathInfo;
		} else if (_pathInfo.startsWith(aWebContext) && (aWebContext.endsWith("/")
				|| _pathInfo.length() == aWebContext.length()
				|| "/?".indexOf(_pathInfo.charAt(aWebContext.length())) >= 0)) {
			// Knock off the context part to get the registry key
			return _pathInfo.substring(aWebContext.length());
		} else {
			// A path outside the web context is returned whole.
			return _pathInfo;
		}
	}
}
