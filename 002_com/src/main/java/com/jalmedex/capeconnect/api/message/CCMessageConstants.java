package com.jalmedex.capeconnect.api.message;

/**
 * Each PROP_* constant is a property name. The constants that follow it are the values it may
 * take.
 */
public interface CCMessageConstants {
	/**
	 * Explicit direction between "rpc", like call arguments,
	 * verses "document", where the whole request is in one element.
	 */
	public static final String PROP_STYLE = "style";

	/**
	 * Allowed values for PROP_STYLE.
	 */
	public static final String STYLE_RPC = "rpc";
	public static final String STYLE_DOCUMENT = "document";

	/**
	 * Explicit direction between "encoded", based on SOAP 1.1.
	 * spec, verses "literal", where the whole request is an XML
	 * fragment, with simple-types being strings.
	 */
	public static final String PROP_USE = "use";

	/**
	 * Allowed values for PROP_USE.
	 */
	public static final String USE_ENCODED = "encoded";
	public static final String USE_LITERAL = "literal";

	/**
	 * Encoding of the byte-oriented data.
	 */
	public static final String PROP_ENCODING = "encoding";

	/**
	 * A name that identifies the target of the message.
	 */
	public static final String PROP_TARGETURI = "targeturi";

	/**
	 * A name that identifies the protocol used on the message.
	 */
	public static final String PROP_PROTOCOL = "protocol";

	/**
	 * A name that identifies the format of the encoded message.
	 */
	public static final String PROP_MSGFORMAT = "format";

    /**
     * A property that indicates the element form in XML Schema ("qualified" or "unqualified").
     */
    public static final String PROP_ELEMENTFORM = "elementform";
    /**
     * Allowed values for PROP_ELEMENTFORM.
     */
    public static final String ELEMENTFORM_QUALIFIED = "qualified";
    public static final String ELEMENTFORM_UNQUALIFIED = "unqualified";

    /**
     * The target namespace property.
     */
    public static final String PROP_TARGETSCHEMA = "targetns";

	/**
	 * A context attribute for the name of the application handling the current message
	 */
	public static final String APPLICATION_NAME_KEY = "cc.app.name";

	/**
	 * Context attribute keys that share the cc. prefix with APPLICATION_NAME_KEY.
	 */
	public static final String EXTRA_PATH_INFO_KEY = "cc.extra.path.info";
	public static final String FULL_PATH_INFO_KEY = "cc.full.path.info";
}
