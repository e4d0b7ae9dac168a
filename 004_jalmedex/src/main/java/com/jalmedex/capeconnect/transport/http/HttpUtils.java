package com.jalmedex.capeconnect.transport.http;

/**
 * Utility functions for the HTTP protocol.
 */
public class HttpUtils {
    
    /**
     * Extracts the character encoding from the given content type.
     */
    public static String getContentTypeCharEncoding(String contentTypeValue, String aDefaultEncoding) {
        
        if (contentTypeValue == null) {
            return aDefaultEncoding;
        }
        
        // The search is case-sensitive, so "Charset=" is not found and the default is returned.
        final int _charsetStart = contentTypeValue.indexOf("charset=");
        if (_charsetStart < 0) {
            return aDefaultEncoding;
        }
        
        // handle a malformed Content-Type header
        final int _len = contentTypeValue.length();
        // "charset=" is 8 characters, so at least one character must follow it. For example,
        // "text/xml; charset=" returns the default.
        if (_charsetStart + 9 > _len) {
            return aDefaultEncoding;
        }
        // The search for ';' starts where the value starts, so parameters before charset are not
        // taken as its end.
        int _end = contentTypeValue.indexOf(';', _charsetStart + 8);
        if (_end == -1) {
            _end = _len;
        } else {
            // drop whitespace before the ';'
            for (; Character.isWhitespace(contentTypeValue.charAt(_end - 1)); _end--);
        }
        
        boolean _isEncodingQuoted = false;
        char _beginning = contentTypeValue.charAt(_charsetStart + 8);
        char _ending = contentTypeValue.charAt(_end - 1);
        // Quotes are stripped only when both ends carry the same quote character. For "text/xml;
        // charset=\"utf8\"", charset= is at 10, the value runs from 19 to length-1, and the result
        // is "utf8".
        if ((_beginning == '"') && (_ending == '"')) {
            _isEncodingQuoted = true;
        } else {
            if ((_beginning == '\'') && (_ending == '\'')) {
                _isEncodingQuoted = true;
            }
        }
        
        final int _begin = _charsetStart + (_isEncodingQuoted ? 9 : 8);
        _end -= _isEncodingQuoted ? 1 : 0;
        
        // Values like "utf8" or "UTF16" are mapped to their standard names.
        return fixUTFEncoding(contentTypeValue.substring(_begin, _end));
    }
    
    /**
     * Returns unquoted character encoding string.
     */
    public static String unquoteCharEncoding(String aCharEncoding) {
        // handle a malformed Content-Type header
        if (aCharEncoding == null) {
            return null;
        }
        
        String _result = aCharEncoding;
        // if the charEncoding starts with a " or ', remove the surrounding quotes
        if (aCharEncoding.startsWith("\"") || aCharEncoding.startsWith("'")) {
            // The first and last characters are dropped whenever the value starts with a quote,
            // whatever the last character is.
            _result = aCharEncoding.substring(1, (aCharEncoding.length() - 1));
        }
        
        return _result;
    }
    
    /**
     * Remaps the non-standard encoding names UTF8 and UTF16
     * (in any case) to UTF-8 and UTF-16.
     * 
     * Any other encoding is returned unchanged.
     */
    public static String fixUTFEncoding(String encoding) {
        
        // encoding must not be null. The case conversion uses the default locale.
        String _uc = encoding.toUpperCase();
        if ("UTF8".equals(_uc)) {
            return UTF_8;
        } else if ("UTF16".equals(_uc)) {
            return UTF_16;
        }
        return encoding;
    }

    public static final String UTF8 = "UTF8";
    public static final String UTF_8 = "UTF-8";
    public static final String UTF16 = "UTF16";
    public static final String UTF_16 = "UTF-16";
}
