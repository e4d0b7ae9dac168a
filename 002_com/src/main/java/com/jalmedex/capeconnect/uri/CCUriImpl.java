package com.jalmedex.capeconnect.uri;

import com.jalmedex.capeconnect.api.exception.InvalidUriException;
import com.jalmedex.capeconnect.api.uri.WSURI;

/**
 * A URI split into a namespace part and a method name part.
 */
public class CCUriImpl implements WSURI {

    private static final String MODULE = "api.uri.CCUriImpl";
    
    /** The "capeconnect" URI scheme ID, fully expressed. */
    static final String INTERNAL_URN_COLON = "capeconnect:";
    
    private String uriString;
	private String namespaceUri;
	private String methodName;

    private transient int hashcode = 0;

	/**
	 * Construct a <code>CCUriImpl</code> by splitting the given URI string into
	 * namespace and method name. A null or blank URI leaves the object empty.
	 */
	public CCUriImpl(String uri) throws InvalidUriException {
		setUriString(uri);
	}
	
	public CCUriImpl(String uri, String ns, String method) {
		this.uriString = uri;
		this.namespaceUri = ns;
		this.methodName = method;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getUriString() {
		return uriString;
	}

    protected void setUriString(String uri) throws InvalidUriException {
    	// Leaves every field and the cached hash unchanged.
    	if (uri == null || uri.trim().length() == 0) {
    		return;
    	}
        this.hashcode = 0;
    	this.uriString = uri;
    	this.namespaceUri = getUriPrefix(uri);
    	if (namespaceUri == null || namespaceUri.length() == uri.length()) {
    		throw new IllegalArgumentException("could not split uri '" + uri +
    				"' into namespace and method name parts");
    	}
    	// Skips the one separator character, e.g. "urn:App:Intf#add" gives namespace
    	// "urn:App:Intf" and method "add".
    	this.methodName = uri.substring(namespaceUri.length() + 1);
    }

	/**
	 * Returns null for null input and the whole text when no cut point is found.
	 */
	protected String getUriPrefix(String allText) {
		String result = null;
		
		if (allText == null) {
			return null;
		}

		// Chop off anything from the first '@', '#', '?' or '&'
		int[] indices = {
			allText.indexOf('@'),allText.indexOf('#'),
			allText.indexOf('?'),allText.indexOf('&')
		};
		// Sentinel one past the end, so any real delimiter index is smaller.
		int startIndex = allText.length() + 1;
		int index = startIndex;
		for (int i = indices.length; --i >= 0; ) {
			// A delimiter at position 0 is ignored, so the prefix is never empty.
			if (indices[i] > 0 && indices[i] < index) {
				index = indices[i];
			}
		}

		if (index >= startIndex) {
			// Otherwise cut at the last '/', ':' or '.'
			int[] nindices = {
				allText.lastIndexOf('/'),allText.lastIndexOf(':'),
				allText.lastIndexOf('.')
			};
			
			index = -1;
			
			for (int i = nindices.length; --i >= 0; ) {
				if (nindices[i] > index) {
					index = nindices[i];
				}
			}
			
			// A cut at position 0 or none at all returns the whole text, which callers treat as
			// "cannot split".
			if (index <= 0) {
				result = allText;
			} else { 					
				result = allText.substring(0, index);	
			}												
		} else {
			result = allText.substring(0, index);
		}
		return result;
	}

	/** Create an equivalent object off this one. This just uses the
	 * {@link Object#clone()} method.
	 * @return a copy of this instance
	 */
	public Object clone() {
		// Shallow copy; the cached hash is copied along with the fields.
		try {
			CCUriImpl clone = (CCUriImpl) super.clone();
			return clone;
		}
		catch (CloneNotSupportedException cnse) {
			throw new InternalError("Failed to clone: " + cnse);
		}
	}

    /** Compute a hashcode, cached until the URI changes.
	 * @return a hash code; two equal objects generate identical hashcodes.
	 */
    public int hashCode() {
        if(this.hashcode == 0)
            this.hashcode = (uriString + namespaceUri + methodName).hashCode();
        return this.hashcode;
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof CCUriImpl) {
        	CCUriImpl other = (CCUriImpl) obj;
        	boolean isEqual = true;
        	if (isEqual) {
        		if (uriString == null) {
        			isEqual = other.uriString == null;
        		}
        		else {
        			isEqual = uriString.equals(other.uriString);
        		}
        	}
        	if (isEqual) {
        		if (namespaceUri == null) {
        			isEqual = other.namespaceUri == null;
        		}
        		else {
        			isEqual = namespaceUri.equals(other.namespaceUri);
        		}
        	}
        	if (isEqual) {
        		if (methodName == null) {
        			isEqual = other.methodName == null;
        		}
        		else {
        			isEqual = methodName.equals(other.methodName);
        		}
        	}
            return isEqual;
        }
        return false;
    }

	public String toString() {
		return getUriString();
	}
}
