package com.jalmedex.capeconnect.uri;

import com.jalmedex.capeconnect.api.exception.InvalidUriException;
import com.jalmedex.capeconnect.api.uri.WSCallUri;

public class CCCallUriImpl extends CCUriImpl implements WSCallUri {
	
	private static final String INTERNAL_URN_COLON = "capeconnect:";
	/**
	 * One less than the prefix length, so adding 1 below skips the whole "capeconnect:" prefix.
	 */
	private static final int INTERNAL_URN_LENGTH = INTERNAL_URN_COLON.length() - 1;
	
	private String applicationName;
	private String interfaceName;
	private String responseNamespaceUri;

    private String target;

    private transient int hashcode = 0;

	/**
	 * Construct a <code>CCCallUriImpl</code> by parsing the given URI string.
	 */
	public CCCallUriImpl(String uri) throws InvalidUriException {
		// The base constructor calls the overriding setUriString below, so a null or blank URI is
		// rejected here even though CCUriImpl accepts it.
		super(uri);
	}
	
	public CCCallUriImpl(String uri, String app, String intf, 
			String method, String reqNS, String resNS) {
		super(uri, reqNS, method);
		this.applicationName = app;
		this.interfaceName = intf;
		this.responseNamespaceUri = resNS;
	}

	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Returns the response namespace URI, defaulting to the request namespace URI.
	 */
	public String getResponseNamespaceUri() {
		if (this.responseNamespaceUri == null) {
			return getNamespaceUri();
		}
		return this.responseNamespaceUri;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	/**
	 * The target is part of hashCode, so the cached hash is cleared.
	 */
	public void setTargetName(String name) {
	    this.hashcode = 0;
	    this.target = name;
	}
	
	/*
	 * Returns the service name to direct to, or null if none specified.
	 */
	public String getTargetName() {
	    return this.target;
	}

	private String getTargetSectionOfUriString() {
        return (this.target == null ? "" : "@" + this.target);
    }

	/**
	 * get the URL *representation* of my URI.<br/>
	 * This takes the form of: <br/>
	 * <code>capeconnect:<applicationName>:<InterfaceName>#<methodName>@<targetName></code>
	 * However the "@xxx" part will be missing if target name is null
	 */
	public String getInternalUriString() {
	    return INTERNAL_URN_COLON + this.applicationName + ":" + this.interfaceName + "#" + getMethodName()
            + getTargetSectionOfUriString();
	}

    /**
     * Runs from the CCUriImpl constructor before this class's field initializers, so fields
     * assigned here must keep having no initializer.
     */
    protected void setUriString(String uri) throws InvalidUriException {
        this.hashcode = 0;
    	super.setUriString(uri);
    	// Get the application- and interface- names from the namespace-URI
    	String nsUri = getNamespaceUri();
    	try {
    		// Example: "capeconnect:App:/Intf" gives application "App" and interface "Intf", with
    		// the leading slash removed.
    		if (nsUri != null && nsUri.startsWith(CCUriImpl.INTERNAL_URN_COLON)) {
    			uri = nsUri.substring(INTERNAL_URN_LENGTH + 1);
    			// With no second ':' or an empty interface part, the substring or charAt call
    			// throws, and it is reported as an IllegalArgumentException below.
    			int index = uri.indexOf(':');
    			applicationName = uri.substring(0, index);
    			interfaceName = uri.substring(index + 1);
    			if (interfaceName.charAt(0) == '/') {
    				interfaceName = interfaceName.substring(1);
    			}
    		} else {
	    		// interface name is last component of ns
	    		String prefix = getUriPrefix(nsUri);
	    		if (prefix == null || prefix.equals(nsUri)) {
	    			throw new IllegalArgumentException("could not get interface name from Uri: " +
	    					getUriString() + " prefix=[" + prefix + "]");
	    		}
	    		interfaceName = nsUri.substring(prefix.length() + 1);
	    		// Now work-out appname
	    		nsUri = prefix;
	    		prefix = getUriPrefix(nsUri);
	    		if (prefix == null || prefix.equals(nsUri)) {
	    			throw new IllegalArgumentException("could not get application name from Uri: " +
	    					getUriString());
	    		}
	    		applicationName = nsUri.substring(prefix.length() + 1);
    		}
    	} catch (IllegalArgumentException iae) {
    		throw iae;
    	}
    	catch (RuntimeException re) {
    		re.printStackTrace();
    		throw new IllegalArgumentException("Error processing URI : " +
    				(nsUri == null ? "-null-" : "'" + nsUri + "'") +
    				" - " + re
    		);
    	}
    	catch (Exception e) {
    		throw new IllegalArgumentException("invalid URI: " + (nsUri == null ? "-null-" : "'" + nsUri + "'"));
    	}
    }

	/** overriden from {@link com.jalmedex.capeconnect.uri.CCUriImpl}.
	 * @return a copy of this instance
	 */
	public Object clone() {
		CCCallUriImpl clone = (CCCallUriImpl) super.clone();
		return clone;
	}
    
	/** Compute a hashcode, cached until the URI or target changes.
	 * @return a hash code; two equal objects generate identical hashcodes.
	 */
    public int hashCode() {
        // The sum includes "null" text for unset fields; the cache is cleared by setUriString and
        // setTargetName.
        if(this.hashcode == 0) {
            this.hashcode = super.hashCode() + (applicationName + interfaceName + responseNamespaceUri
                   + target).hashCode();
        }
        return this.hashcode;
    }
    
    public boolean equals(Object obj) {
        // Only another CCCallUriImpl can be equal, even though super.equals accepts any CCUriImpl.
        if (obj instanceof CCCallUriImpl) {
        	CCCallUriImpl other = (CCCallUriImpl) obj;
        	boolean isEqual = super.equals(other);
        	if (isEqual) {
        		if (applicationName == null) {
        			isEqual = other.applicationName == null;
        		}
        		else {
        			isEqual = applicationName.equals(other.applicationName);
        		}
        	}
        	if (isEqual) {
        		if (interfaceName == null) {
        			isEqual = other.interfaceName == null;
        		}
        		else {
        			isEqual = interfaceName.equals(other.interfaceName);
        		}
        	}
        	if (isEqual) {
        		if (responseNamespaceUri == null) {
        			isEqual = other.responseNamespaceUri == null;
        		}
        		else {
        			isEqual = responseNamespaceUri.equals(other.responseNamespaceUri);
        		}
        	}
        	if (isEqual) {
        		if (target == null) {
        			isEqual = other.target == null;
        		}
        		else {
        			isEqual = target.equals(other.target);
        		}
        	}
        	return isEqual;
        }
        return false;
    }

}
