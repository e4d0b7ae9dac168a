/*
 * Maps the Long feature constants of FeatureSet to short string ids and back, looks up localized
 * feature descriptions, and turns license dates into text and back. The static initializer builds
 * two read-only lookup tables once, each the inverse of the other, and every lookup method reads
 * them without locking or changing them. Descriptions come from the resources under a key built
 * from a feature's id, so a Long code is first turned into its id. A date of "UNLIMITED" stands
 * for no date and is held as a null Calendar.
 */
package com.jalmedex.licensing;

import com.jalmedex.utils.I18NHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LicensingUtils {

    /*
* --------------------------------------------------------------- CONSTANTS
*/
private static final String       FEATURE_RESOURCE_PREFIX  = "feature.description.";
private static final I18NHelper   resources                = I18NHelper.getInstance(LicensingUtils.class);
/**
 * The date pattern is read from the resources under this key, and Locale.UK sets the language of
 * the month names both when formatting and when parsing.
 */
private static final SimpleDateFormat dateParser = new SimpleDateFormat(resources.msg("dd-MMM-yyyy"), Locale.UK);

/*
* --------------------------------------------------------- CLASS VARIABLES
*/
/*
* a map of Long constants to their String equivalents
*/
private static final Map          ids; 
/*
* a map of string equivalents of Long constants to the long constants.  this is the inverse of ids.
*/
private static final Map          codes;

/*
* -------------------------------------------------------------- INITIALIZER
*/
static {
    // Each feature is added twice, once here and once in codeMap below, so a new feature must go
    // into both maps or getId and getCode will disagree for it.
    Map idMap = new HashMap( 37);
    idMap.put(FeatureSet.JAVA_2_WSDL, "java2wsdl");
    idMap.put(FeatureSet.J2EE_2_WSDL, "j2ee2wsdl");
    idMap.put(FeatureSet.IDL_2_WSDL, "idl2wsdl");
    idMap.put(FeatureSet.WSDL_EDITOR, "wsdleditor");
    idMap.put(FeatureSet.WSDL_2_JAVA, "wsdl2java");
    idMap.put(FeatureSet.WSDL_2_JSP, "wsdl2jsp");
    idMap.put(FeatureSet.WSDL_2_J2EE, "wsdl2j2ee");
    idMap.put(FeatureSet.WSDL_2_VB, "wsdl2vb");
    idMap.put(FeatureSet.WSDL_2_CALLBACK, "wsdl2asyncclient");
    idMap.put(FeatureSet.XSLT_MAPPER, "xsltmapper");
    idMap.put(FeatureSet.LOCAL_DEPLOY, "localdeploy");
    idMap.put(FeatureSet.REMOTE_DEPLOY, "remotedeploy");
    idMap.put(FeatureSet.UDDI_BROWSER, "uddibrowser");
    idMap.put(FeatureSet.UDDI_PUBLISHER, "uddipublisher");
    idMap.put(FeatureSet.WSDL_TESTER, "wsdltester");
    idMap.put(FeatureSet.WSDL_DOC, "wsdldoc");
    idMap.put(FeatureSet.XML_EDITOR, "xmleditor");
    idMap.put(FeatureSet.TEXT_SCHEMA_EDITOR, "textschemaeditor");
    idMap.put(FeatureSet.JAVA_CALLLHANDLER, "javaadapter");
    idMap.put(FeatureSet.J2EE_CALLLHANDLER, "j2eeadapter");
    idMap.put(FeatureSet.CORBA_CALLLHANDLER, "corbaadapter");
    idMap.put(FeatureSet.JMS_CALLLHANDLER, "jmsadapter");
    idMap.put(FeatureSet.JMS_TRANSPORT, "jmstransport");
    idMap.put(FeatureSet.SAML_INTERCEPTOR, "samlinterceptor");
    idMap.put(FeatureSet.UDDI_REGISTRY, "uddiregistry");
    idMap.put(FeatureSet.GATEWAY, "gateway");
    idMap.put(FeatureSet.XSLT_INTERCEPTOR, "xsltinterceptor");
    idMap.put(FeatureSet.SF_SERVICE, "sfservice");
    idMap.put(FeatureSet.SF_SYNCHRONIZER, "sfsynchronizer");
    idMap.put(FeatureSet.AUTHENTICATE, "authenticate");
    idMap.put(FeatureSet.POP3_TRANSPORT, "pop3listener");
    idMap.put(FeatureSet.HTTP_TRANSPORT, "httptransport");
    idMap.put(FeatureSet.HTTPS_TRANSPORT, "httpstransport");
    idMap.put(FeatureSet.TEXT_SCHEMA, "textschema");
    // Wrapping the map as unmodifiable makes it and the key sets handed out by getIds and getCodes
    // read-only.
    ids = Collections.unmodifiableMap( idMap);
    
    Map codeMap = new HashMap( 37);
    codeMap.put("java2wsdl", FeatureSet.JAVA_2_WSDL);
    codeMap.put("j2ee2wsdl", FeatureSet.J2EE_2_WSDL);
    codeMap.put("idl2wsdl", FeatureSet.IDL_2_WSDL);
    codeMap.put("wsdleditor", FeatureSet.WSDL_EDITOR);
    codeMap.put("wsdl2java", FeatureSet.WSDL_2_JAVA);
    codeMap.put("wsdl2jsp", FeatureSet.WSDL_2_JSP);
    codeMap.put("wsdl2j2ee", FeatureSet.WSDL_2_J2EE);
    codeMap.put("wsdl2vb", FeatureSet.WSDL_2_VB);
    codeMap.put("wsdl2asyncclient", FeatureSet.WSDL_2_CALLBACK);
    codeMap.put("xsltmapper", FeatureSet.XSLT_MAPPER);
    codeMap.put("localdeploy", FeatureSet.LOCAL_DEPLOY);
    codeMap.put("remotedeploy", FeatureSet.REMOTE_DEPLOY);
    codeMap.put("uddibrowser", FeatureSet.UDDI_BROWSER);
    codeMap.put("uddipublisher", FeatureSet.UDDI_PUBLISHER);
    codeMap.put("wsdltester", FeatureSet.WSDL_TESTER);
    codeMap.put("wsdldoc", FeatureSet.WSDL_DOC);
    codeMap.put("xmleditor", FeatureSet.XML_EDITOR);
    codeMap.put("textschemaeditor", FeatureSet.TEXT_SCHEMA_EDITOR);
    codeMap.put("javaadapter", FeatureSet.JAVA_CALLLHANDLER);
    codeMap.put("j2eeadapter", FeatureSet.J2EE_CALLLHANDLER);
    codeMap.put("corbaadapter", FeatureSet.CORBA_CALLLHANDLER);
    codeMap.put("jmsadapter", FeatureSet.JMS_CALLLHANDLER);
    codeMap.put("jmstransport", FeatureSet.JMS_TRANSPORT);
    codeMap.put("samlinterceptor", FeatureSet.SAML_INTERCEPTOR);
    codeMap.put("uddiregistry", FeatureSet.UDDI_REGISTRY);
    codeMap.put("gateway", FeatureSet.GATEWAY);
    codeMap.put("xsltinterceptor", FeatureSet.XSLT_INTERCEPTOR);
    codeMap.put("sfservice", FeatureSet.SF_SERVICE);
    codeMap.put("sfsynchronizer", FeatureSet.SF_SYNCHRONIZER);
    codeMap.put("authenticate", FeatureSet.AUTHENTICATE);
    codeMap.put("pop3listener", FeatureSet.POP3_TRANSPORT);
    codeMap.put("httptransport", FeatureSet.HTTP_TRANSPORT);
    codeMap.put("httpstransport", FeatureSet.HTTPS_TRANSPORT);
    codeMap.put("textschema", FeatureSet.TEXT_SCHEMA);
    codes = Collections.unmodifiableMap( codeMap);
}

/**
 * Returns the string ids, which are the keys of codes; this works only because codes is the exact
 * inverse of ids.
 */
public static Set getIds() {
	return codes.keySet();
}

/**
 * Returns the Long feature codes, which are the keys of ids.
 */
public static Set getCodes() {
	return ids.keySet();
}

// stops need for lookup hash table externally.
public static String getId( Long code) {
	return (String)ids.get( code);	
}

/**
 * Returns null for an id not in the table; LicenseManager.getDisabled relies on this to skip
 * unknown ids.
 */
public static Long getCode( String id) {
	return (Long)codes.get( id);
}

public static String getDescription( String id) {
    // For example the id "wsdleditor" is looked up under the key "feature.description.wsdleditor".
    return resources.msg(FEATURE_RESOURCE_PREFIX + id);
}

public static String getDescription( Long code) {
	String id = getId( code);
	// An unknown code gives null without touching the resources; a known code such as
	// FeatureSet.WSDL_EDITOR becomes "wsdleditor" and is then described through
	// getDescription(String).
	return id==null?null:getDescription(id);
}

public static String toString( Calendar date) {
	// A null date is written as "UNLIMITED", which toCalendar reads back as null, so the two
	// methods round-trip.
	return date==null ? "UNLIMITED" : dateParser.format( date.getTime());
}

public static Calendar toCalendar( String date) throws ParseException {
    Calendar calendar = null;
    // Only the exact text "UNLIMITED" skips parsing; any other text must match the pattern or
    // parse throws a ParseException to the caller.
    if (! "UNLIMITED".equals( date)) {
        calendar = Calendar.getInstance( Locale.UK);
        calendar.setTime( dateParser.parse( date));
    }
    return calendar;
}

}
