package com.jalmedex.licensing;

/**
 * Defines the feature set.
 */
public interface FeatureSet {

    /** Studio feature mask * */
    public static final long STUDIO = 0x00000000;  // 00000000 00000000

    /** Studio products * */
    public static final Long STUDIO_PRODUCT          = new Long(STUDIO |  0x00); // 00000000 00000000
    public static final Long JAVA_2_WSDL             = new Long(STUDIO |  0x02); // 00000000 00000010
    public static final Long J2EE_2_WSDL             = new Long(STUDIO |  0x04); // 00000000 00000100
    public static final Long IDL_2_WSDL              = new Long(STUDIO |  0x08); // 00000000 00001000
    public static final Long WSDL_EDITOR             = new Long(STUDIO |  0x10); // 00000000 00010000
    public static final Long WSDL_2_JAVA             = new Long(STUDIO |  0x20); // 00000000 00100000
    public static final Long WSDL_2_JSP              = new Long(STUDIO |  0x40); // 00000000 01000000
    public static final Long WSDL_2_J2EE             = new Long(STUDIO |  0x80); // 00000000 10000000
    public static final Long WSDL_2_VB               = new Long(STUDIO | 0x100); // 00000001 00000000
    public static final Long WSDL_2_CALLBACK         = new Long(STUDIO | 0x200); // 00000010 00000000
    public static final Long XSLT_MAPPER             = new Long(STUDIO | 0x400); // 00000100 00000000
    public static final Long LOCAL_DEPLOY            = new Long(STUDIO | 0x800); // 00001000 00000000
    public static final Long REMOTE_DEPLOY           = new Long(STUDIO | 0x1000); // 00010000 00000000
    public static final Long UDDI_BROWSER            = new Long(STUDIO | 0x2000); // 00100000 00000000
    public static final Long UDDI_PUBLISHER          = new Long(STUDIO | 0x4000); // 01000000 00000000
    public static final Long WSDL_TESTER             = new Long(STUDIO | 0x8000); // 10000000 00000000
    public static final Long WSDL_DOC                = new Long(STUDIO | 65536);  // 00000001 00000000 00000000
    public static final Long XML_EDITOR              = new Long(STUDIO | 131072);  // 00000010 00000000 00000000
    public static final Long TEXT_SCHEMA_EDITOR     = new Long(STUDIO | 262144);  // 00000100 00000000 00000000

    /** Connect feature mask * */
    public static final long CONNECT = 0x00000001;  // 00000000 00000001

    /** Connect products * */
    public static final Long CONNECT_PRODUCT          = new Long(CONNECT |  0x00); // 00000000 00000001
    public static final Long JAVA_CALLLHANDLER        = new Long(CONNECT |  0x02); // 00000000 00000011
    public static final Long J2EE_CALLLHANDLER        = new Long(CONNECT |  0x04); // 00000000 00000101
    public static final Long CORBA_CALLLHANDLER       = new Long(CONNECT |  0x08); // 00000000 00001001
    public static final Long JMS_CALLLHANDLER         = new Long(CONNECT |  0x10); // 00000000 00010001
    public static final Long JMS_TRANSPORT            = new Long(CONNECT |  0x20); // 00000000 00100001
    public static final Long SAML_INTERCEPTOR         = new Long(CONNECT |  0x40); // 00000000 01000001
    public static final Long UDDI_REGISTRY            = new Long(CONNECT | 0x80); // 00000000 10000001
    public static final Long GATEWAY                  = new Long(CONNECT | 0x100); // 00000001 00000001
    public static final Long XSLT_INTERCEPTOR         = new Long(CONNECT | 0x200); // 00000010 00000001
    public static final Long SF_SERVICE               = new Long(CONNECT | 0x400); // 00000100 00000001
    public static final Long SF_SYNCHRONIZER          = new Long(CONNECT | 0x800); // 00001000 00000001
    public static final Long AUTHENTICATE             = new Long(CONNECT | 0x1000); // 00010000 00000001

    public static final Long POP3_TRANSPORT            = new Long(CONNECT | 0x2000); // 00100000 00000001
    public static final Long HTTP_TRANSPORT            = new Long(CONNECT | 0x4000); // 01000000 00000001
    public static final Long HTTPS_TRANSPORT            = new Long(CONNECT | 0x8000); // 10000000 00000001

    /** Connect products * */
    public static final Long TEXT_SCHEMA          	= new Long(CONNECT |  0x10000); // 00000001 00000000 00000001

    /**
     * Returns true if the given feature is enabled in this instance.
     *
     * @param feature The feature to verify
     * @return True if the given feature is enabled
     */
    public boolean isEnabled(Long feature);

    /**
     * Returns an array of all enabled features in this instance.
     *
     * @return An array with all enabled features, if none are, then
     * an empty array is returned
     */
    public Long[] getEnabled();

    /**
     * Returns an array of all enabled feature ids in this instance.
     *
     * @return An array with all enabled features ids, if none are, then
     * an empty array is returned
     */
    public String[] getEnabledIds();

    /**
     * Returns an array of all enabled feature descriptions in this instance.
     *
     * @return An array with all enabled features' descriptions, if none are,
     * then an empty array is returned
     */
    public String[] getEnabledDescriptions();

    /**
     * Returns true if the given feature is disabled in this instance.
     *
     * @param feature The feature to verify
     * @return True if the given feature is disabled
     */
    public boolean isDisabled(Long feature);

    /**
     * Returns an array of all disabled features in this instance.
     *
     * @return An array with all disabled features, if none are, then
     * an empty array is returned
     */
    public Long[] getDisabled();

    /**
     * Returns an array of all disabled feature ids in this instance.
     *
     * @return An array with all disabled features ids, if none are, then
     * an empty array is returned
     */
    public String[] getDisabledIds();

    /**
     * Returns an array of all disabled feature descriptions in this instance.
     *
     * @return An array with all disabled features' descriptions, if none are,
     * then an empty array is returned
     */
    public String[] getDisabledDescriptions();

}
