package com.jalmedex.capeconnect.servlet;

import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.ccmessage.DefaultCCMessageContextImpl;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * HttpServletRequest based implementation of CCMessageContext.
 * Properties are deferred until they are requested.
 */
public class HttpServletRequestCCMessageContext extends DefaultCCMessageContextImpl {
	/**
	 * The underlying HttpServletRequest.
	 */
	final HttpServletRequest request;

	/**
	 * Set once all headers have been read into the cache.
	 */
	boolean haveReadAllHeaders;

	/**
	 * Construct with the ServletRequest.
	 */
	public HttpServletRequestCCMessageContext(HttpServletRequest req) {
		super();

		request = req;
	}

	/**
	 * Create a new CCMessageContext without an underlying request.
	 */
	public CCMessageContext newInstance() {
		// The copy has no request, so doGet finds nothing and nameIterator lists only values set
		// on it directly.
		return new HttpServletRequestCCMessageContext(null);
	}

	/**
	 * Check if property has been accessed - if not get it.
	 */
	protected Object doGet(String key) {

		Object value = null;

		// A header found here is returned without being cached. Only the remote-address fallback
		// is stored with set().
		if (request != null) {
			value = request.getHeader(key);
			if (value == null) {
				if ("REMOTE_ADDRESS".equals(key)) {
					value = request.getRemoteAddr();
				}

			    if (value != null) {
		            set(key,value);
		        }
			}
		}

		return value;
	}

	/**
	 * Return an Iteration of the names of the properties, force read of all headers into Map
	 */
    public Iterator nameIterator() {
		Map cache = getCache();

    	// Headers are copied only once. A later call keeps any values changed in the cache since.
    	if (!haveReadAllHeaders && request != null) {
    		Enumeration en = request.getHeaderNames();
    		while (en.hasMoreElements()) {
    			String key = (String)en.nextElement();
    			String val = request.getHeader(key);

                // Strip double/single quotes at start and end of header value.
                int len = val.length();
                // Values shorter than two characters are left alone. "\"abc\"" and "'abc'" both
                // become abc, but mismatched quotes such as "'abc\"" are kept.
                if(len > 1) {
                    char c0 = val.charAt(0);
                    char c1 = val.charAt(len - 1);
                    // check if value is enclosed in single or double quotes, and strip them off if so.
                    if(c0 == '"' && c1 == '"' || c0 == '\'' && c1 == '\'') {
                        val = val.substring(1, len - 1);
                    }
                }

                // Names are lower-cased, so lookups must use lower-case keys such as
                // "content-type".
                cache.put(key.toLowerCase(), val);
    		}

    		haveReadAllHeaders = true;
    	}

    	return cache.keySet().iterator();
    }
}
