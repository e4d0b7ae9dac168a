package com.jalmedex.capeconnect.message.transport;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.assertion.Assert;

import java.io.IOException;

/**
 * One parsed "name: value" line; the name is lowercased, so contexts filled here only ever hold
 * lowercase keys.
 */
public class Header {
    private String name;
    private String value;

	public Header(String aLine) throws CCException {
		int index = aLine.indexOf(':');
		if (index == -1) {
			throw new CCException(CCErrorCodeManager.ERROR_HEADER_FORMAT, "invalid header :\n" + aLine);
		}

		// Splits at the first colon only, so a value that itself contains colons keeps them.
		name = aLine.substring(0, index).toLowerCase();
		value = aLine.substring(index + 1).trim();

        // Need to remove enclosing double-quotes from value if present:
        final int len = value.length();
		// len > 1 keeps a value made of a single quote character from being treated as a quoted
		// pair.
		if (len > 1 && value.charAt(0) == '"' && value.charAt(len - 1) == '"') {
            value = value.substring(1, len - 1);
        }
	}

	public String getName() {
		return name;
	}
	public boolean isName(String aHeaderName) {
		return name.equalsIgnoreCase(aHeaderName);
	}
	public String getValue() {
		return value;
	}
	public String toString() {
		return " name=" + name + ", value=" + value;
	}

    public static void readHeaders(ILineReader reader, CCMessageContext context, Logger aLogger) throws IOException, CCException {
        String _line = null;
        String _prevLine = null;
        // Reading stops at end of input or at the first empty line, which ends the header block.
        while ((_line = reader.readLine()) != null && _line.length() > 0) {
            if (_line.charAt(0) == ' ' || _line.charAt(0) == '\t') {

                // this is a continued header line
                Assert.PreCondition(_prevLine != null);
                // A line starting with space or tab joins the previous one; the joined text is
                // parsed again and set under the previous line's name.
                _line = _prevLine + "\r\n" + _line;
            }
            if (aLogger != null && aLogger.isDebugEnabled()) {
                aLogger.debug("READ HEADER LINE(s): " + _line);
            }

            Header _hdr = new Header(_line);
            context.set(_hdr.getName(), _hdr.getValue());
            // Keeps the joined text so that a further continuation line extends the whole header.
            _prevLine = _line;
        }
    }
    /**
     * Return the character encoding as specified in the content-type header, or
     * the supplied default encoding if
     * no character encoding was found in the content-type.
     */
    public static String getContentTypeCharEncoding(String contentTypeValue, String aDefaultEncoding) {
        if (contentTypeValue == null) return aDefaultEncoding;

        int index = indexOfIgnoreCase(contentTypeValue, "charset=");
        if (index < 0) return aDefaultEncoding;

        // "charset=" is 8 characters, so the value starts at index + 8; index + 9 > length means
        // nothing follows it.
        final int length = contentTypeValue.length();

        // need at least one character after "charset="
        if (index + 9 > length) return aDefaultEncoding;

        // charset found
        boolean quoted = false;

        //look for ; to find the end of the charset
        int end = contentTypeValue.indexOf(';', index + 8);

        // Without a ';' the value runs to the end; in "text/xml; charset=utf-8 ; x" the space
        // before ';' is dropped, giving utf-8.
        if (end != -1) {
            // need to strip trailing whitespace
            while (Character.isWhitespace(contentTypeValue.charAt(end - 1))) end--;

        } else end = length;
        //if the first and last characters are the same and they are
        //both the same as either a quote or an apostrophe
        //assume that we have found a match
        char firstChar = contentTypeValue.charAt(index + 8);
        char lastChar = contentTypeValue.charAt(end-1);
        if (end - 1 > index + 8 && ((firstChar == '"' && lastChar == '"') || (firstChar == '\'' && lastChar == '\'')))
            quoted = true;

        // Quotes are removed only when both ends match: charset="UTF-8" gives UTF-8, while
        // charset="UTF-8 keeps its quote.
        String result = contentTypeValue.substring(index + (quoted ? 9 : 8), end - (quoted ? 1 : 0));
        return result;
    }

    private static int indexOfIgnoreCase(String s, String target) {
        for (int i = 0; i + target.length() <= s.length(); i++) {
            if (s.regionMatches(true, i, target, 0, target.length())) return i;
        }
        return -1;
    }
}
