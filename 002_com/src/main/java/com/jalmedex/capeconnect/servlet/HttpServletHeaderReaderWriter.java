package com.jalmedex.capeconnect.servlet;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.transport.HeaderReaderWriter;
import com.jalmedex.capeconnect.message.transport.http.HttpTransport;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Manage the HTTP Headers from the HTTP stream, a HttpServletRequest
 * and HttpServletResponse.
 */
public class HttpServletHeaderReaderWriter implements HeaderReaderWriter {
    private static final Logger logger = LogControl.getLogger(HttpServletHeaderReaderWriter.class.getName());

	/** Store the ServletRequest (@see init()) */
	private HttpServletRequest request;

	/** Store the ServletResponse (@see init()) */
	private HttpServletResponse response;

	/** Cache the context instance (@see getMessageContext()) */
	private CCMessageContext context;

	/**
	 * Construct uninitialized. The init() method must be called before
	 * getMessageContext() is.
	 * @see #init(HttpServletRequest,HttpServletResponse)
	 */
	public HttpServletHeaderReaderWriter() {
	}

	/**
	 * Construct with the HttpServletRequest and HttpServletResponse.
	 */
	public HttpServletHeaderReaderWriter(HttpServletRequest req, HttpServletResponse res) {
		init(req, res);
	}


	/**
	 * Sets the ServletRequest and ServletResponse.
	 */
	public void init(HttpServletRequest req, HttpServletResponse res) {
		request = req;
		response = res;
	}

	/**
	 * Provide the message context instance, creating it on first use.
	 */
	public CCMessageContext getMessageContext() throws CCException {
		// The context is created once and cached, so routing properties are set only on the first
		// call. init() must already have supplied a request, because setRoutingProperties reads it
		// directly.
		if (context == null) {
			context = new HttpServletRequestCCMessageContext(request);

			setRoutingProperties(context);
		}

		return context;
	}

	/**
	 * Add routing properties to the context.
	 */
	private void setRoutingProperties(CCMessageContext context) {
		// Under the servlet API, pathInfo and queryString are null when the URL has none.
		String pathInfo = request.getPathInfo();
		String queryString = request.getQueryString();

		String servletPath = request.getServletPath();

        if (logger.isDebugEnabled()) {
            logger.debug("HTTP request: pathInfo=[" + pathInfo + "] servletPath=[" + servletPath +"] queryString=[" + queryString + "]");
        }
		
        HttpTransport.setRoutingProperties(context, pathInfo, queryString);
	}


	/**
	 * Write the contents of the context as headers to the HTTP response.
	 */
    @SuppressWarnings("unchecked")
    public void writeHeaders(CCMessageContext context) throws CCException {
		//
		// First ones with special handling
		//
		String contentType = (String)context.remove("content-type");
		// Both are taken out of the context first, so the loop below never adds them again as
		// plain headers.
		if (contentType != null) {
			response.setContentType(contentType);
		}

		String length = (String)context.remove("content-length");
		if (length != null) {
			// A length Integer.parseInt rejects, such as "12a" or anything above
			// Integer.MAX_VALUE, is dropped and no content length is set.
			try {
				response.setContentLength(Integer.parseInt(length));
			} catch (Exception e) {
			}
		}

		//
		// then all of the rest ...
		//
	    Iterator iter = context.nameIterator();
		while (iter.hasNext()) {
			String key = (String)iter.next();

			// Filter out routing properties
			//
			if (key.equals("cc.app.name")) {
				continue;
			}
			else if (key.equals("cc.extra.path.info")) {
				continue;
			}

			// addHeader appends rather than replaces, so headers already on the response stay.
			// Each value must be a String or the cast fails.
			response.addHeader(HttpTransport.fixHeaderName(key), (String)context.get(key));
		}
	}

	/**
	 * Set the response code.
	 */
	public void writeResponseCode(int aResponseCode) throws CCException {
		response.setStatus(aResponseCode);
	}

}
