package com.jalmedex.capeconnect.attachments.dime.transport;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.attachments.io.FileBackedManagedData;
import com.jalmedex.capeconnect.attachments.io.ManagedData;
import com.jalmedex.capeconnect.message.CCMessageAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Reads DIME records a k a parts as defined in RFC3228.
 */
public class DIMERecordReader {
	private final InputStream is;

	private boolean eos;

	private byte[] copyBuf = new byte[4096];

	public DIMERecordReader(InputStream is) {
		this.is = is;
	}

	/**
	 * Reads a record and puts it into the specified attachment.
	 * The attachment <strong>must</strong> not contain any
	 * existing data.
	 *
	 * @return true if there are more records.
	 * @throws IOException if another record cannot be read
	 */
	public boolean readRecordTo(CCMessageAttachment attachment) throws IOException {
		// Once a record with ME set has been read, no further read is allowed.
		if (eos) {
			throw new IOException("no more DIME records");
		}

		// Read header
		DIMEHeader header = new DIMEHeader(is);

		// Determine the MIME type of the data from TYPE_T
		String type = "application/octet-stream";
		// Only the first chunk's TYPE_T is checked. A TYPE_T not listed here leaves the
		// octet-stream default.
		switch (header.getTypeT()) {
			case 0: // UNCHANGED
				throw new IOException("invalid TYPE_T value of UNCHANGED for first record chunk");

			case 1:
				// A MIME type is specified for the attachment
				type = header.getType();
				break;

			case 2:
				// A URI is specified for the attachment
				String uriType = header.getType();
				attachment.getHeaders().setHeader(
						"dime-uri-type", uriType);
				// A URI-typed record is given an XML content type; the URI itself goes into the
				// dime-uri-type header.
				type = "text/xml; charset=utf-8";
				break;

			case 4: // NONE
				// It is illegal for TYPE_T to be NONE but for either
				// the TYPE_LENGTH or for the DATA_LENGTH to be non-zero
				if (header.getTypeLength() > 0 || header.getDataLength() > 0) {
					throw new IOException(
							"cannot have TYPE_T=None and either TYPE_LENGTH or " +
									"DATA_LENGTH greater than zero");
				}

				break;
		}

		// Create a new temporary file backed object
		ManagedData mdata = new FileBackedManagedData(type);

		// Ensure that any temporary files are deleted on close of the message
		CallContextFactory.getCurrentContext().addDisposable(mdata);

		OutputStream os = mdata.getOutputStream();

		// Loop until the last chunk is reached
		boolean isDone = !header.isChunkedFlag();
		while (true) {
			// Write out the body
			long length = header.getDataLength();

			long paddedLength = header.getPaddedLength(length);
			// Padding brings each chunk to a multiple of 4, for example a length of 10 gives a
			// diff of 2.
			int diff = (int)(paddedLength - length);

			long toReadTotal = length;
			long chunkSize = copyBuf.length;
			// Reads at most one buffer at a time and never past this chunk's DATA length.
			while (toReadTotal > 0) {
				long chunkLen = Math.min(toReadTotal, chunkSize);
				int read = is.read(copyBuf, 0, (int) chunkLen);
				if (read == -1) {
					throw new IOException("unexpected EOF reading DIME record");
				}

				os.write(copyBuf, 0, read);
				toReadTotal -= read;
			}

			// Read padded bytes (if necessary)
			int i = diff;
			while (--i >= 0) {
				if (is.read() == -1) {
					throw new IOException("unexpected EOF reading DIME record");
				}
			}

			if (isDone) {
				// Break after reading the last chunk
				break;
			}

			// Before continuing read the chunk's header
			isDone = !(header = new DIMEHeader(is)).isChunkedFlag();
		}

		// The ME flag is taken from the last chunk's header.
		if (header.isMessageEnd()) {
			eos = true;
		}

		os.close();

		// Now assign the temporary file to the current attachment
		DataSource ds = mdata.getDataSource();
		attachment.setDataHandler(DataHandlerFactory.createDataHandler(ds));

		return !eos;
	}
}
