package com.jalmedex.capeconnect.mime;

import com.jalmedex.ccvalue.CCValueException;

import java.io.IOException;

/**
 * Thrown when there are problems reading MIME data during the conversion
 * of a MIME part to CCValue form.  This exception is used to wrap
 * low-level IOExceptions raised during that conversion.
 * <p>
 * The exception can be caught by higher-level code to handle this
 * problem.
 */
public class MimeIOException extends CCValueException {

	/**
	 * The wrapped cause is held here rather than passed to the superclass, so only toString
	 * reports it. It may be null.
	 */
	IOException ioError;


	public MimeIOException(IOException ie) {
		ioError = ie;
	}

	public MimeIOException(String s, IOException ie) {
		super(s);
		ioError = ie;
	}

	/**
	 * A message that is null or only whitespace counts as blank and is left out of toString.
	 */
	private boolean isBlankMessage(String s) {

		if (s == null) {
			return true;
		} else if (s.trim().length()==0) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {

		String em = "MIME IO Exception";

		String myMsg = getMessage();
		if (!isBlankMessage(myMsg)) {
			em += ": " + myMsg;
		}

		if (ioError == null) {
			return em;
		}

		// Example: wrapping an EOFException with message "truncated" gives "MIME IO Exception:
		// failed converting MIME type : java.io.EOFException : truncated".
		String childClass = ioError.getClass().getName();
		String childMeth = ioError.getMessage();

		//Some inputStream exceptions come with the class name in
		//the message.  We never want both.
		if (isBlankMessage(childMeth)) {
			childMeth = childClass;
		} else if (!childMeth.startsWith(childClass)) {
			childMeth = childClass + " : " + childMeth;
		}
		return em + " : " + childMeth;
	}
}
