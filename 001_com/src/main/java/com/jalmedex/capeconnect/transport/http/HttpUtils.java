package com.jalmedex.capeconnect.transport.http;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
	public static final String UTF8 = "UTF8";
	public static final String UTF_8 = "UTF-8";	
	public static final String UTF16 = "UTF16";
	public static final String UTF_16 = "UTF-16";	

	// The map for translating header names to HTTP-compliant form
	private static final Map HEADER_MAP = new HashMap();
	
	static {
		HEADER_MAP.put("content-type", "Content-Type");
		HEADER_MAP.put("content-length", "Content-Length");
		HEADER_MAP.put("content-id", "Content-Id");
		HEADER_MAP.put("content-location", "Content-Location");
		HEADER_MAP.put("content-disposition", "Content-Disposition");
		HEADER_MAP.put("content-encoding", "Content-Encoding");
		HEADER_MAP.put("mime-version", "Mime-Version");
		HEADER_MAP.put("accept", "Accept");
		HEADER_MAP.put("soapaction", "SOAPAction");
		HEADER_MAP.put("set-cookie", "Set-Cookie");
		HEADER_MAP.put("set-cookie2", "Set-Cookie2");
		HEADER_MAP.put("cookie", "Cookie");
		HEADER_MAP.put("cookie2", "Cookie2");
		HEADER_MAP.put("basic", "Basic");
		HEADER_MAP.put("digest", "Digest");
		HEADER_MAP.put("server", "Server");

		HEADER_MAP.put("authorization", "Authorization");
		HEADER_MAP.put("user-agent", "User-Agent");
		HEADER_MAP.put("host", "Host");
	}
	
	/**
	 * Extract the character encoding from the passed value of the HTTP Content-Type header,
	 * otherwise falling back on the given default encoding.
	 * @param contentTypeValue the full value of the Content-Type header from the http message headers
	 * @return the charset encoding of the content, or if not found, returns the default
	 */
	public static String getContentTypeCharEncoding(String contentTypeValue, String aDefaultEncoding) {
		if (contentTypeValue == null) return aDefaultEncoding;
		
		// The match ignores case, and "charset=" is 8 characters, so index + 8 is the first
		// character of the value.
		int index = -1;
		for (int i = 0; index < 0 && i + 8 <= contentTypeValue.length(); i++)
			if (contentTypeValue.regionMatches(true, i, "charset=", 0, 8)) index = i;
		if(index < 0) return aDefaultEncoding;
		
		int length = contentTypeValue.length();
		// need at least 9 characters for this to not be a malformed content-type or
		// body header
		if(index + 9 > length) return aDefaultEncoding;

		// Stops at the next parameter. Example: "text/xml; charset=utf-8 ; x" ends at the ';' and,
		// after the trailing spaces are trimmed, gives "utf-8".
		int end = contentTypeValue.indexOf(';', index + 8);
	
		if(end == -1) {
			end = length;
		} else {
			// skip past any whitespace between end and semicolon
			while(end > index + 9 && Character.isWhitespace(contentTypeValue.charAt(end - 1)))
				end--;
		}
		
		char firstChar = contentTypeValue.charAt(index + 8);
		char lastChar = contentTypeValue.charAt(end - 1);
		
		// Quotes count only when both ends carry the same kind. Example: charset="utf-8" gives
		// utf-8.
		boolean quoted = (end - 1 > index + 8) && (((firstChar == '"') && (lastChar == '"'))
											|| ((firstChar == '\'') && (lastChar == '\'')));

		int start = index + (quoted ? 9 : 8);
		end = end - (quoted ? 1 : 0);
		
		String result = contentTypeValue.substring(start, end);
		
		// Any other encoding name is returned with its case unchanged.
		return fixUTFEncoding(result);
	}
	
	public static String unquoteCharEncoding(String aCharEncoding) {
		if (aCharEncoding == null) return null;
		
		String _result = aCharEncoding;
		
		// A value starting with a quote loses its first and last characters: "'UTF-8'" becomes
		// UTF-8.
		if ( (aCharEncoding.startsWith("\"")) || (aCharEncoding.startsWith("'")) ) {
			_result = aCharEncoding.substring(1, aCharEncoding.length() - 1);
		}
		return _result;
	}
	
	public static String fixUTFEncoding(String encoding) {
		// encoding must not be null. "utf8" and "Utf8" both become "UTF-8", and "utf16" becomes
		// "UTF-16".
		String _uc = encoding.toUpperCase();
		
		if ( UTF8.equals(_uc) ) 
			return UTF_8;
		else if (UTF16.equals(_uc)) 
			return UTF_16;
			
		return encoding;
	}
	
	/**
	 * Returns the HTTP-compliant capitalization of a header name.
	 * @param name
	 * @return String the capitalized name, or the given name if it is not known
	 */
	public static String capitalizeHeaderName(String name) {
		//HeaderName is a lower case HTTP header name
		String result = (String) HEADER_MAP.get(name);
		// The lookup is exact, so only lower-case names are translated. Unknown or already
		// capitalized names pass through unchanged.
		if (result == null) {
			return name;
		}
		return result;
	}
}
