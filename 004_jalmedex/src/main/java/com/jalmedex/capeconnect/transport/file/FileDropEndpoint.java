package com.jalmedex.capeconnect.transport.file;

import com.jalmedex.capeconnect.transport.AbstractEndpoint;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.file.client.FileDropTransport;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Represents a file drop endpoint. A file drop endpoint is a properly formatted
 * URL which specifies a certain local directory to read the files from.
 *  
 */
public class FileDropEndpoint extends AbstractEndpoint {
	private static final I18NHelper resources = I18NHelper.getInstance(FileDropEndpoint.class);
	
	/**
	 * Protocol string ("file:").
	 */
	private static final String PROTOCOL_COLON = "file:";

	private URL url;

	/**
	 * Constructor for FileDropEndpoint.
	 * <p> The specific default format to use for the URL is file:{dirname}.
	 * 
	 * @param uriString The URL of the file drop endpoint.
	 * @throws IllegalArgumentException if the URL is not a local file URL
	 */
	public FileDropEndpoint(String uriString) {
		super(uriString);
		// Runs after super() so that getUri() is set. It also builds and caches the URL through
		// getUrl().
		parse(uriString);
	}

	public ClientTransport getClientTransport() {
		return new FileDropTransport();
	}

	/**
	 * Returns the URL of this endpoint, creating it from the URI on first use.
	 */
	public URL getUrl() throws MalformedURLException {
		if (url == null) {
			url = new URL(getUri());
		}
		return url;
	}

	public int hashCode() {
		// Must agree with equals(). On Windows, or for a drive-letter path, the URI is hashed in
		// lower case, so "file:/C:/Drop" and "file:/c:/drop" hash alike.
		if(File.separatorChar != '\\' && !isCaseInsensitiveEndpoint())
			return getUri().hashCode();
		
		return getUri().toLowerCase().hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof FileDropEndpoint))
			return false;

		FileDropEndpoint endpoint = (FileDropEndpoint) obj;
		if (File.separatorChar == '\\' || isCaseInsensitiveEndpoint() ) 
		{
			if(endpoint.getUri().compareToIgnoreCase(getUri()) == 0)
				return true;
		}
		else if(getUri().equals(endpoint.getUri()))
			return true;

		return false;
	}

	/**
	 * Parses the URL to make sure that this is a file drop endpoint.
	 * 
	 * @param urlString The URL to proces
	 * @throws IllegalArgumentException
	 */
	private void parse(String urlString) {
		// The "file:" prefix must match exactly, in lower case. A null string is rejected with the
		// same message.
		if ( urlString != null && urlString.startsWith(PROTOCOL_COLON)) {
			URL url;
			try {
				url = getUrl();
			} catch (MalformedURLException malfUrlExc) {
				throw new IllegalArgumentException(resources.msg("FileDropEndpoint.error.invalid.endpoint_url", urlString,malfUrlExc.getLocalizedMessage()));
			}
			String host = url.getHost();
			if( !"".equals(host) && !"localhost".equals(host) ) {
				throw new IllegalArgumentException(resources.msg("FileDropEndpoint.error.invalid.endpoint", urlString));
			}
		} else {
			throw new IllegalArgumentException(resources.msg("FileDropEndpoint.error.invalid.endpoint", urlString));
		}
	}
		
	/**
	 * True if the path carries a drive letter (e.g. "/C:/..."), so case is ignored.
	 */
	private boolean isCaseInsensitiveEndpoint()
	{
		boolean result = false;
		URL url=null;
		try{
			url = getUrl();
		}
		catch(MalformedURLException malfUrlExc)
		{
		}
		// The colon must be the third character of the path, as in "/C:/in". A path such as
		// "C:/in" has it at index 1 and does not match. An unparsable URI also gives false.
		if(url != null && url.getPath().indexOf(':') == 2)
			result = true;
		else
			result = false;
			
		return result;
	}
	
}
