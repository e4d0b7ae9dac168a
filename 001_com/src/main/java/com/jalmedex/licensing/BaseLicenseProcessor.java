/*
 * Collects license properties as text and checks license keys against them. Call startProcessing,
 * then processProperty once per key/value pair, then finishProcessing, which turns the collected
 * text into the bytes of licenseData. isValidLicenseKey hex-decodes a key through toBytes and
 * passes the stored bytes and the key bytes to the subclass's matches. The logger name comes from
 * a class loaded by name and cached in loggerClass.
 */
package com.jalmedex.licensing;

import com.jalmedex.licensing.util.HexUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

abstract class BaseLicenseProcessor implements LicenseValidator
{
	protected static final Logger log = 

LogControl.getLogger( ( BaseLicenseProcessor.loggerClass == null ? BaseLicenseProcessor.loggerClass = loadClass( decode( "" ) ) : BaseLicenseProcessor.loggerClass ).getName() );  


	protected byte[] licenseData;

	/**
	 * Created here as well, so processProperty works even if startProcessing is never called.
	 */
	protected StringBuffer buffer = new StringBuffer(1000);


	public BaseLicenseProcessor()
	{
		// Nothing to do.
	}


	public void startProcessing()
	{
		// Replaces the buffer rather than clearing it, which drops pairs from an earlier run that
		// was never finished.
		buffer = new StringBuffer( 1000 );
	}


	public void processProperty( String key, String value )
	{
		// Collect the property into the license data
		buffer.append( key );
		buffer.append( 

"" );  

		buffer.append( value );
		// Each pair ends with a single space, so two pairs give key1, separator, value1, space,
		// key2, separator, value2, space.
		buffer.append( " " );
	}


	public void finishProcessing()
	{
		// Uses the platform default charset, so non-ASCII properties can give different bytes on
		// different platforms.
		licenseData = buffer.toString().getBytes();
		buffer.setLength( 0 );
	}



	public byte[] getLicenseData()
	{
		// Null until finishProcessing has run at least once.
		return licenseData;
	}


	/**
	 * Final, so subclasses can change the comparison only through matches.
	 */
	public final boolean isValidLicenseKey( String licenseKey )
	{
		byte[] instanceData = toBytes( licenseKey );
		return( matches( this.licenseData, instanceData ) );
	}


	/**
	 * Receives the stored bytes, which may be null, and the hex-decoded key.
	 */
	abstract boolean matches( byte[] licenseData, byte[] instanceData );



	static Class loggerClass;

	/**
	 * Turns the checked ClassNotFoundException into an Error, so static field initializers can
	 * call it without a try block.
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


	byte[] toBytes( String licenseKey )
	{
		return HexUtils.decode( licenseKey );
	}

	// Decodes an obfuscated string literal
	private static String decode(String s) { char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) { case 0: key = 19; break; case 1: key = 48; break; case 2: key = 111; break; case 3: key = 60; break; default: key = 103; break; }
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);}

}
