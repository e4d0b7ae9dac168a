/*
 * Translates feature codes into string ids and back, reads localized feature descriptions, and
 * converts Calendar values to and from text. The two lookup maps are built once in the static
 * initializer from the FeatureSet constants and then wrapped as unmodifiable. getDescription(Long)
 * chains the two lookups: code to id, then id to message. A shared SimpleDateFormat, whose pattern
 * is read from the message bundle, serves both date methods. A fixed string stands for a missing
 * date, so toString(null) and toCalendar of that string round-trip.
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

public class LicensingUtils
{
	private static final String EMPTY_STRING = "";

	/**
	 * The helper is chosen by a class loaded by name and cached in helperClass, so the class
	 * lookup runs only while helperClass is null.
	 */
	private static final I18NHelper i18n = I18NHelper.getInstance( 

LicensingUtils.helperClass == null ? LicensingUtils.helperClass = loadClass( decode( "" ) ) : LicensingUtils.helperClass );  

	/**
	 * The pattern comes from the message bundle and Locale.UK fixes the formatting symbols. This
	 * field must be initialized after i18n, which the field order above ensures.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat( 

i18n.msg( decode( "" ) ), Locale.UK );  


	/**
	 * Holds code-to-id pairs, the inverse of codesById. Both maps are filled only in the static
	 * block below.
	 */
	private static final Map idsByCode;
	private static final Map codesById;

	/**
	 * Public and mutable, with a starting value of 0. ProductCode reads it in its parsing, padding
	 * and validation loops, and any nonzero value makes those loops take an early exit.
	 */
	public static int state =  0;

	/**
	 * The key set of an unmodifiable map, so callers cannot remove ids through it.
	 */
	public static Set getIds()
	{
		return codesById.keySet();
	}

	public static Set getCodes()
	{
		return idsByCode.keySet();
	}

	/**
	 * Returns null when the code has no entry.
	 */
	public static String getId( Long code )
	{
		return (String) idsByCode.get( code );
	}

	public static Long getCode( String id )
	{
		return (Long) codesById.get( id );
	}

	/**
	 * Builds the message key by appending the id to a fixed prefix, so every feature's text sits
	 * under one common prefix in the bundle.
	 */
	public static String getDescription( String id )
	{
		return i18n.msg( 

decode( "" )+id );

	}

	public static String getDescription( Long code )
	{
		String id = getId( code );
		// Unknown codes return null straight away instead of asking the bundle about a null id.
		return id == null ? null : getDescription( id );
	}


	public static String toString( Calendar calendar )
	{
		// A null calendar maps to a fixed string, which toCalendar maps back to null.
		return calendar == null ? decode( "" ) : dateFormat.format( calendar.getTime() );
	}

	public static Calendar toCalendar( String s ) throws ParseException
	{
		Calendar calendar = null;
		// Only the fixed missing-date string gives null. Any other text must match the bundle's
		// pattern, otherwise dateFormat.parse throws ParseException.
		if( !decode( "" ).equals( s ) )
		{
			// The calendar uses Locale.UK and the default time zone, and its time is then replaced
			// by the parsed value.
			calendar = Calendar.getInstance( Locale.UK );
			calendar.setTime( dateFormat.parse( s ) );
		}
		return calendar;
	}


	static
	{
		// Each FeatureSet constant gets one id. Putting the same code twice would keep only the
		// last id, because HashMap overwrites silently.
		Map idMap = new HashMap(61);

		idMap.put( FeatureSet.JAVA_2_WSDL, decode( "" ) );
		idMap.put( FeatureSet.J2EE_2_WSDL, decode( "" ) );
		idMap.put( FeatureSet.IDL_2_WSDL,  decode( "" ) );

		idMap.put( FeatureSet.WSDL_EDITOR, decode( "" ) );

		idMap.put( FeatureSet.WSDL_2_JAVA,    decode( "" ) );
		idMap.put( FeatureSet.WSDL_2_JSP,     decode( "" ) );
		idMap.put( FeatureSet.WSDL_2_J2EE,    decode( "" ) );
		idMap.put( FeatureSet.WSDL_2_VB,      decode( "" ) );
		idMap.put( FeatureSet.WSDL_2_CALLBACK,decode( "" ) );

		idMap.put( FeatureSet.XSLT_MAPPER,   decode( "" ) );
		idMap.put( FeatureSet.LOCAL_DEPLOY,  decode( "" ) );
		idMap.put( FeatureSet.REMOTE_DEPLOY, decode( "" ) );
		idMap.put( FeatureSet.UDDI_BROWSER,  decode( "" ) );
		idMap.put( FeatureSet.UDDI_PUBLISHER,decode( "" ) );
		idMap.put( FeatureSet.WSDL_TESTER,   decode( "" ) );
		idMap.put( FeatureSet.WSDL_DOC,      decode( "" ) );

		idMap.put( FeatureSet.XML_EDITOR,        decode( "" ) );
		idMap.put( FeatureSet.TEXT_SCHEMA_EDITOR,decode( "" ) );
		idMap.put( FeatureSet.TRANSFORM_BUILDER, decode( "" ) );
		idMap.put( FeatureSet.SCRIPT_EDITOR,     decode( "" ) );
		idMap.put( FeatureSet.MAPPER,            decode( "" ) );
		idMap.put( FeatureSet.BPEL_EDITOR,       decode( "" ) );

		idMap.put( FeatureSet.JAVA_CALLLHANDLER, decode( "" ) );
		idMap.put( FeatureSet.J2EE_CALLLHANDLER, decode( "" ) );
		idMap.put( FeatureSet.CORBA_CALLLHANDLER,decode( "" ) );
		idMap.put( FeatureSet.JMS_CALLLHANDLER,  decode( "" ) );

		idMap.put( FeatureSet.JMS_TRANSPORT,     decode( "" ) );
		idMap.put( FeatureSet.SAML_INTERCEPTOR,  decode( "" ) );
		idMap.put( FeatureSet.UDDI_REGISTRY,     decode( "" ) );
		idMap.put( FeatureSet.GATEWAY,           decode( "" ) );
		idMap.put( FeatureSet.XSLT_INTERCEPTOR,  decode( "" ) );
		idMap.put( FeatureSet.SF_SERVICE,        decode( "" ) );
		idMap.put( FeatureSet.SF_SYNCHRONIZER,   decode( "" ) );
		idMap.put( FeatureSet.AUTHENTICATE,      decode( "" ) );
		idMap.put( FeatureSet.POP3_TRANSPORT,    decode( "" ) );
		idMap.put( FeatureSet.HTTP_TRANSPORT,    decode( "" ) );
		idMap.put( FeatureSet.HTTPS_TRANSPORT,   decode( "" ) );
		idMap.put( FeatureSet.TEXT_SCHEMA,       decode( "" ) );
		idMap.put( FeatureSet.JMX_MANAGEMENT,    decode( "" ) );
		idMap.put( FeatureSet.SNMP_MANAGEMENT,   decode( "" ) );

		idMap.put( FeatureSet.BPEL_RUNTIME,      decode( "" ) );
		idMap.put( FeatureSet.BPEL_MANAGEMENT,   decode( "" ) );

		idMap.put( FeatureSet.WSRM,              decode( "" ) );

		// Wrapped so callers of getCodes and getId cannot change the mapping.
		idsByCode = Collections.unmodifiableMap( idMap );



		// The reverse of idMap. Adding a feature means adding the pair in both blocks, otherwise
		// getId and getCode would disagree for it.
		Map codeMap = new HashMap(61);

		codeMap.put( decode( "" ), FeatureSet.JAVA_2_WSDL );
		codeMap.put( decode( "" ), FeatureSet.J2EE_2_WSDL );
		codeMap.put( decode( "" ), FeatureSet.IDL_2_WSDL );

		codeMap.put( decode( "" ), FeatureSet.WSDL_EDITOR );

		codeMap.put( decode( "" ), FeatureSet.WSDL_2_JAVA );
		codeMap.put( decode( "" ), FeatureSet.WSDL_2_JSP );
		codeMap.put( decode( "" ), FeatureSet.WSDL_2_J2EE );
		codeMap.put( decode( "" ), FeatureSet.WSDL_2_VB );
		codeMap.put( decode( "" ), FeatureSet.WSDL_2_CALLBACK );

		codeMap.put( decode( "" ), FeatureSet.XSLT_MAPPER );
		codeMap.put( decode( "" ), FeatureSet.LOCAL_DEPLOY );
		codeMap.put( decode( "" ), FeatureSet.REMOTE_DEPLOY );
		codeMap.put( decode( "" ), FeatureSet.UDDI_BROWSER );
		codeMap.put( decode( "" ), FeatureSet.UDDI_PUBLISHER );
		codeMap.put( decode( "" ), FeatureSet.WSDL_TESTER );
		codeMap.put( decode( "" ), FeatureSet.WSDL_DOC );

		codeMap.put( decode( "" ), FeatureSet.XML_EDITOR );
		codeMap.put( decode( "" ), FeatureSet.TEXT_SCHEMA_EDITOR );
		codeMap.put( decode( "" ), FeatureSet.TRANSFORM_BUILDER );
		codeMap.put( decode( "" ), FeatureSet.SCRIPT_EDITOR );
		codeMap.put( decode( "" ), FeatureSet.MAPPER );
		codeMap.put( decode( "" ), FeatureSet.BPEL_EDITOR );

		codeMap.put( decode( "" ), FeatureSet.JAVA_CALLLHANDLER );
		codeMap.put( decode( "" ), FeatureSet.J2EE_CALLLHANDLER );
		codeMap.put( decode( "" ), FeatureSet.CORBA_CALLLHANDLER );
		codeMap.put( decode( "" ), FeatureSet.JMS_CALLLHANDLER );

		codeMap.put( decode( "" ), FeatureSet.JMS_TRANSPORT );
		codeMap.put( decode( "" ), FeatureSet.SAML_INTERCEPTOR );
		codeMap.put( decode( "" ), FeatureSet.UDDI_REGISTRY );
		codeMap.put( decode( "" ), FeatureSet.GATEWAY );
		codeMap.put( decode( "" ), FeatureSet.XSLT_INTERCEPTOR );
		codeMap.put( decode( "" ), FeatureSet.SF_SERVICE );
		codeMap.put( decode( "" ), FeatureSet.SF_SYNCHRONIZER );
		codeMap.put( decode( "" ), FeatureSet.AUTHENTICATE );
		codeMap.put( decode( "" ), FeatureSet.POP3_TRANSPORT );
		codeMap.put( decode( "" ), FeatureSet.HTTP_TRANSPORT );
		codeMap.put( decode( "" ), FeatureSet.HTTPS_TRANSPORT );
		codeMap.put( decode( "" ), FeatureSet.TEXT_SCHEMA );
		codeMap.put( decode( "" ), FeatureSet.JMX_MANAGEMENT );
		codeMap.put( decode( "" ), FeatureSet.SNMP_MANAGEMENT );

		codeMap.put( decode( "" ), FeatureSet.BPEL_RUNTIME );
		codeMap.put( decode( "" ), FeatureSet.BPEL_MANAGEMENT );

		codeMap.put( decode( "" ), FeatureSet.WSRM );


		// After this line both maps are fixed for the life of the class.
		codesById = Collections.unmodifiableMap( codeMap );
	}


	static Class helperClass;

	/**
	 * Any missing class surfaces as NoClassDefFoundError during class initialization.
	 */
	static Class loadClass( String className )
	{
		try {
			return Class.forName(className);
		}
		catch( ClassNotFoundException ex )
		{
			throw new NoClassDefFoundError( ex.getMessage() );
		}
	}

	// Decodes an obfuscated string literal
	private static String decode(String s) { char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through five values by character position, and the same routine both
			// applies and removes the XOR.
			switch (i % 5) { case 0: key = 80; break; case 1: key = 43; break; case 2: key = 103; break; case 3: key = 116; break; default: key = 86; break; }
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);}

}
