package com.jalmedex.capeconnect.attachments.dime.transport;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.attachments.mime.MIMEHelper;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.utils.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

/**
 * Writes a DIME record.
 * Optionally it can write a chunked record.
 */
public class DIMERecordWriter {
	/**
	 * Stored in the 5-bit version field of each header.
	 */
	private static final int SUPPORTED_VERSION = 1;

	/**
	 * Default chunk size.
	 */
	private static final int CHUNK_SIZE = 32 * 1024;

	private final OutputStream os;

	/**
	 * Random source for part IDs.
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Domain used in part ID.
	 */
	private static final String domain = MIMEHelper.getDomainName();

	public DIMERecordWriter(OutputStream os) {
		this.os = os;
	}

	/**
	 * Writes a record. It decides to use a chunked or unchunked record
	 * as appropriate.
	 *
	 * @param attachment The attachment that is being written.
	 * @param isFirst True if this is the first record in the message.
	 * @param isLast True if this is the last record in the message.
	 */
	public void writeFrom(CCMessageAttachment attachment, boolean isFirst, boolean isLast)
			throws IOException {
		CCMessageHeaders headers = attachment.getHeaders();

		// TYPE_T defaults to URI (2) taken from the dime-uri-type header; if that
		// header is missing then the Content-Type is used as MIME type (1)
		int typeT = 2;
		String type = headers.getHeader("dime-uri-type");
		if (type == null) {
			type = headers.getHeader("Content-Type");
			if (type == null) {
				type = "application/octet-stream";
			}
			typeT = 1;
		}

		String id = headers.getHeader("Content-Id");
		if (id == null) { // generate a new ID
			id = new StringBuffer().append("http://").append(domain).append("/").append(random.nextLong()).toString();
		}

		// Get the length of the data source
		long length = -1;

		DataHandler dh = attachment.getDataHandler();
		if (dh == null) {
			// no DataHandler, just write the headers
			length = 0;
		} else {
			// where possible, determine the size of the raw data
			DataSource ds = dh.getDataSource();
			if (ds instanceof FileDataSource) {
				FileDataSource fds = (FileDataSource) ds;
				length = fds.getFile().length();
			} else if (ds instanceof CCDataSource) {
				CCDataSource cdata = (CCDataSource) ds;
				length = cdata.toByteArray().length;
			}
		}

		// The size is known only for file and CCDataSource sources. Any other source is sent
		// chunked.
		if (length == -1) {
			writeChunkedRecord(dh, isFirst, isLast, typeT, type, id);
		} else {
			writeUnchunkedRecord(dh, isFirst, isLast, typeT, type, id, length);
		}
	}

	/**
	 * Writes a chunked record. In essence, this will result in the call sequence:<br>
	 * <code>writeUnchunkedRecord(isFirst,         isLast = false, typeT = X)</code>,<br>
	 * <code>writeUnchunkedRecord(isFirst = false, isLast = false, typeT = UNCHANGED)</code>,<br>
	 * <code>writeUnchunkedRecord(isFirst = false, isLast = false, typeT = UNCHANGED)</code>,<br>
	 * ...,<br>
	 * <code>writeUnchunkedRecord(isFirst = false, isLast,         typeT = UNCHANGED)</code>,<br>
	 * If the data length is non-zero and an exact multiple of the default chunk size,
	 * then the final record is zero-length.
	 */
	protected void writeChunkedRecord(DataHandler dh, boolean isFirst, boolean isLast, int typeT, String type,
									  String id)
			throws IOException {
		// The header is created once and changed between chunks; the DATA length is set per chunk.
		DIMEHeader header = new DIMEHeader(SUPPORTED_VERSION, isFirst, false, true, typeT, null,
				id, type, 0);

		InputStream is = dh.getInputStream();
		try {
			byte[] b = new byte[CHUNK_SIZE];
			int chunkNum = 0;
			while (true) {
				int length = fillBuf(is, b);

				// A short fill means end of stream. For example, 65536 bytes give chunks of 32768,
				// 32768 and 0.
				boolean lastChunk = length < b.length;

				// Rewrite the header as required for the current stage
				// of this chunked record.
				header.setDataLength(length);
				// ME is set only on the final chunk and only if this is the message's last record.
				// CF is cleared on that chunk.
				header.setMessageEnd(isLast && lastChunk);
				header.setChunkedFlag(!lastChunk);

				// Write the chunk
				writeChunk(header, new ByteArrayInputStream(b, 0, length));

				// MB, TYPE_T and TYPE are sent only with the first chunk; clearing TYPE also
				// resets TYPE_LENGTH to 0.
				if (chunkNum++ == 0) {
					// After the first chunk the following chunks
					// have TYPE_T UNCHANGED (0) and no TYPE.
					header.setMessageBegin(false);
					header.setTypeT(0);
					header.setType(null);
				}

				if (lastChunk) {
					break;
				}
			}
		} finally {
			IOUtils.closeInputStream(is);
		}
	}

	/**
	 * Writes a single record that contains the entire data.
	 * The input stream of the DataHandler will be closed.
	 */
	protected void writeUnchunkedRecord(DataHandler dh, boolean isFirst, boolean isLast, int typeT,
										String type, String id, long length)
			throws IOException {
		// Write out the header
		DIMEHeader dimeHeader = new DIMEHeader(SUPPORTED_VERSION, isFirst, isLast, false, typeT,
				null, id, type, length);
		InputStream is = (dh == null) ? new ByteArrayInputStream(new byte[0]) : dh.getInputStream();
		try {
			writeChunk(dimeHeader, is);
		} finally {
			IOUtils.closeInputStream(is);
		}
	}

	/**
	 * Writes a chunk from the specified data. The DIME header must
	 * have been correctly prepared prior to calling this method,
	 * including the length of the data.
	 */
	protected void writeChunk(DIMEHeader header, InputStream is) throws IOException {
		// Write out the chunk's header
		header.writeTo(os);

		// Write out the body
		long length = header.getDataLength();
		// The whole stream is copied, so the header's DATA length must equal the number of bytes
		// the stream yields, or the padding will be wrong.
		IOUtils.readWriteStreams(is, os, 4096);

		// Write out the padding
		long paddedLength = header.getPaddedLength(length);
		// Zero bytes up to the next multiple of 4, for example 2 bytes after a 10-byte body.
		for (long i = length; i < paddedLength; i++) {
			os.write(0);
		}
	}

	/**
	 * Fills the buffer with data from the specified input stream.
	 * It tries to fill the buffer, but may not do so if the
	 * stream was exhausted.
	 *
	 * @return an offset for the next byte to set
	 */
	private int fillBuf(InputStream is, byte[] b) throws IOException {
		int total = 0;
		// A read may return fewer bytes than asked for, so it repeats until the buffer is full or
		// the stream ends.
		while (total < b.length) {
			int n = is.read(b, total, b.length - total);
			if (n == -1) {
				break;
			}

			total += n;
		}

		return total;
	}
}
