package com.jalmedex.capeconnect.mime;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.utils.StringNameValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;

/**
 * A MimeCarrier is a staging vehicle for transferring MIME parts
 * between CCValues and CCMessageParts.  It is nothing more than an
 * extended JalmeDex DataSource, which also retains part headers.
 *
 * @see com.jalmedex.activation.CCDataSource
 * @see com.jalmedex.capeconnect.api.message.CCMessagePart
 */
public class MimeCarrier extends CCDataSource {

	/**
	 * Headers are kept in the order they were added, and duplicates are allowed. Lookups scan the
	 * list in that order, so the first header added under a name is the one getHeaderValue
	 * returns.
	 */
	private List headers = new ArrayList(8);

	/**
	 * Create an empty MimeCarrier.
	 */
	public MimeCarrier() {
	}

	/**
	 * Create a MimeCarrier from the given URL.
	 *
	 * @param url   data retrieved from this URL will be used
	 * @exception IOException if there is a problem reading data from the URL
	 */
	public MimeCarrier(URL url) throws IOException {
		super(url);
	}

	/**
	 * Create a MimeCarrier from the contents of the given file.
	 * The type argument specifies a MIME type associated with the file.
	 *
	 * @param file  data from this file will be used
	 * @param type  MIME type of data
	 * @exception IOException if there is a problem reading data from the file
	 */
	public MimeCarrier(File file, String type) throws IOException {
		super(file, type);
	}

	/**
	 * Create a MimeCarrier from the data read from the given InputStream.
	 * The MIME type of the InputStream must be specified.
	 *
	 * @param input the InputStream reference from which data will be read
	 * @param type  MIME type of data
	 * @exception IOException if there is a problem reading from the InputStream
	 */
	public MimeCarrier(InputStream input, String type) throws IOException {
		super(input, type);
	}

	/**
	 * Create a MimeCarrier from the data contained in the given byte array.
	 * The MIME type of the data must be specified.
	 *
	 * @param bytes the byte array containing the data
	 * @param type  the MIME type of data
	 */
	public MimeCarrier(byte[] bytes, String type) {
		super(bytes, type);
	}

	/**
	 * Create a MimeCarrier from the data in the given
	 * javax.activation.DataSource instance.
	 *
	 * @param dataSource the DataSource instance
	 * @exception IOException if there is a problem reading data from the InputStream
	 */
	public MimeCarrier(DataSource dataSource) throws IOException {
		super(dataSource);
	}

	/**
	 * Add a simple name-value header to this MimeCarrier.
	 *
	 * @param header  the name-value header
	 */
	public void addHeader(StringNameValue header) {
		headers.add(header);
	}

	/**
	 * Get the number of headers in this MimeCarrier.
	 */
	public int getHeaderCount() {
		return headers.size();
	}

	/**
	 * Get the value for the named header.  If several headers have
	 * the given name, the value of the first one is returned.  If no
	 * header exists with the given name, then null is returned.
	 *
	 * @param headerName the header name
	 * @return value of the first header with that name, or null if none
	 */
	public String getHeaderValue(String headerName) {

		String result = null;

		// A null name matches nothing, so null is returned rather than an exception being thrown.
		if(headerName != null) {
			int count = headers.size();

			for(int i = 0; i < count; i++) {

				StringNameValue currentHeader =
					(StringNameValue)headers.get(i);

				// The match uses String.equals, so it is case-sensitive: "content-type" does not
				// find a header stored as "Content-Type".
				if(headerName.equals(currentHeader.getName())) {
					result = currentHeader.getValue();
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Get an array of the values of all headers with the given name.
	 * If no header exists with the given name, then null is returned.
	 *
	 * @param headerName the header name
	 * @return an array of String values, or null if there are none
	 */
	public String[] getHeaderValueList(String headerName) {

		String[] result = null;

		if(headerName != null) {
			List list = null;
			int count = headers.size();

			for(int i = 0; i < count; i++) {

				StringNameValue currentHeader =
					(StringNameValue)headers.get(i);

				if(headerName.equals(currentHeader.getName())) {
					// The list is created only on the first match, so a name with no headers gives
					// null, never an empty array.
					if(list == null) {
						list = new ArrayList(5);
					}

					list.add(currentHeader.getValue());
				}
			}

			if(list != null) {
				// Values come back in insertion order, for example two "X-A" headers added as "1"
				// then "2" give {"1", "2"}.
				result = new String[list.size()];
				list.toArray(result);
			}
		}

		return result;
	}

	/**
	 * Returns a list of StringNameValue instances representing the headers
	 * assigned to this MimeCarrier.
	 *
	 * @return header list
	 */
	public List getHeaders() {
		// This is the live internal list, not a copy. Adding to or removing from it changes this
		// carrier's headers directly.
		return headers;
	}
}
