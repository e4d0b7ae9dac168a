/*
 * Feature codes for two products, plus the queries a feature set must answer. Bit 0 of a code
 * selects the product: 0 for Studio, 1 for Connect. The higher bits name features. FeatureSetImpl
 * treats a code as enabled when its bit 0 matches the license and all of its higher bits are
 * present.
 */
package com.jalmedex.licensing;

public interface FeatureSet
{
    /**
     * Every Studio feature below keeps bit 0 clear and sets exactly one higher bit; for example,
     * WSDL_EDITOR is 16, which is bit 4.
     */
    long STUDIO = 0x0;

    // Studio product
    Long STUDIO_PRODUCT = new Long(STUDIO);

    // Studio features
    Long JAVA_2_WSDL = new Long(2);
    Long J2EE_2_WSDL = new Long(4);
    Long IDL_2_WSDL = new Long(8);
    Long WSDL_EDITOR = new Long(16);
    Long WSDL_2_JAVA = new Long(32);
    Long WSDL_2_JSP = new Long(64);
    Long WSDL_2_J2EE = new Long(128);
    Long WSDL_2_VB = new Long(256);
    Long WSDL_2_CALLBACK = new Long(512);
    Long XSLT_MAPPER = new Long(1024);
    Long LOCAL_DEPLOY = new Long(2048);
    Long REMOTE_DEPLOY = new Long(4096);
    Long UDDI_BROWSER = new Long(8192);
    Long UDDI_PUBLISHER = new Long(16384);
    Long WSDL_TESTER = new Long(32768);
    Long WSDL_DOC = new Long(65536);
    Long XML_EDITOR = new Long(131072);
    Long TEXT_SCHEMA_EDITOR = new Long(262144);
    Long TRANSFORM_BUILDER = new Long(524288);
    Long SCRIPT_EDITOR = new Long(1048576);
    Long MAPPER = new Long(2097152);
    Long BPEL_EDITOR = new Long(4194304);

    /**
     * Every Connect feature below is one power of two plus 1. For example, JMS_TRANSPORT 33 is 32
     * + 1, so it shares its higher bit with WSDL_2_JAVA 32 and differs only in bit 0.
     */
    long CONNECT = 0x1;

    // Connect product
    Long CONNECT_PRODUCT = new Long(CONNECT);

    // Connect features
    static final Long JAVA_CALLLHANDLER = new Long(3);

    Long J2EE_CALLLHANDLER = new Long(5);
    Long CORBA_CALLLHANDLER = new Long(9);
    Long JMS_CALLLHANDLER = new Long(17);
    Long JMS_TRANSPORT = new Long(33);
    Long SAML_INTERCEPTOR = new Long(65);
    Long UDDI_REGISTRY = new Long(129);
    Long GATEWAY = new Long(257);
    Long XSLT_INTERCEPTOR = new Long(513);
    Long SF_SERVICE = new Long(1025);
    Long SF_SYNCHRONIZER = new Long(2049);
    Long AUTHENTICATE = new Long(4097);
    Long POP3_TRANSPORT = new Long(8193);
    Long HTTP_TRANSPORT = new Long(16385);
    Long HTTPS_TRANSPORT = new Long(32769);


    Long TEXT_SCHEMA = new Long(65537);
    Long JMX_MANAGEMENT = new Long(131073);
    Long SNMP_MANAGEMENT = new Long(262145);
    
    // BPEL features
    Long BPEL_RUNTIME = new Long(524289);
    Long BPEL_MANAGEMENT = new Long(1048577);
    
    Long WSRM = new Long(2097153);

    /**
     * The argument is a code built as above; in FeatureSetImpl a null code fails when it is
     * unboxed.
     */
    boolean isEnabled(Long recordId);
    Long[] getEnabled();
    String[] getEnabledIds();
    String[] getEnabledDescriptions();

    /**
     * In FeatureSetImpl each disabled query is the exact complement of its enabled counterpart
     * over the same known codes.
     */
    boolean isDisabled(Long recordId);
    Long[] getDisabled();
    String[] getDisabledIds();
    String[] getDisabledDescriptions();
}
