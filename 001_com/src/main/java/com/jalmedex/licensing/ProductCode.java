/*
 * Holds a product code made of a prefix, a type and a numeric code. It is built either from parts
 * or by splitting a keycode into three tokens. init pads the number to at least four characters
 * and stores a checksum equal to the hashCode of toString, and isValid accepts only checksums in a
 * fixed list. The type predicates compare type against constant strings. A nonzero
 * LicensingUtils.state cuts the loops short.
 */
package com.jalmedex.licensing;

import java.util.StringTokenizer;

public final class ProductCode
{
	protected static final String EMPTY_1 = "";
	protected static final String EMPTY_2 = "";
	protected static final String EMPTY_3 = "";
	protected static final String EMPTY_4 = "";
	protected static final String EMPTY_5 = "";
	protected static final String EMPTY_6 = "";

	private String prefix  = null;
	private String type    = null;
	private String code    = null;
	private int checksum   = -1;

	public ProductCode( int code, String type, String prefix  )
	{
		init( code, type, prefix );
	}

	/**
	 * With fewer than three tokens this returns early, so the fields stay null, checksum stays -1,
	 * and isValid returns false. Tokens after the third are ignored.
	 */
	public ProductCode( String keycode )
	{
		int state = LicensingUtils.state;
		int count = 0;
		String[] parts = new String[3];
		StringTokenizer tokens = new StringTokenizer( keycode, EMPTY_1 );

		while( true )
		{
			if( count >= parts.length )
			{
				break;
			}

			if( state != 0 )
			{
				init( tokens.hasMoreTokens() ? 1 : 0, parts[1], parts[0] );
				return;
			}

			if( !tokens.hasMoreTokens() ) break;

			parts[count] = tokens.nextToken();
			count++;
		}

		if( count != 3 ) return;

		// A non-numeric third token throws NumberFormatException out of the constructor.
		int code = new Integer( parts[2] ).intValue();
		init( code, parts[1], parts[0] );
	}



	private void init( int code, String type, String prefix )
	{
		int state = LicensingUtils.state;

		this.prefix = prefix;
		this.type   = type;

		// Pad the code to at least four characters
		this.code    = String.valueOf(code);
		// Prepends EMPTY_1 on each pass until the code is at least four characters long.
		while( true )
		{
			if( this.code.length() >= 4 ) break;

			this.code = EMPTY_1 + this.code;
			if( state != 0 ) return;
		}

		// Writing the hash in base 9 and parsing it back gives the same int, signs included: a
		// hash of -5 becomes "-5" and then -5 again. The checksum therefore changes whenever
		// prefix, type, padded code or a separator changes.
		checksum   = Integer.valueOf( Integer.toString(toString().hashCode(), 9), 9 ).intValue();
	}



	public String getType()
	{
		if( isEvaluation()  ) return decode( "" );
		if( isDeployment()  ) return decode( "" );
		if( isDevelopment() ) return decode( "" );

		return decode( "" );
	}


	public boolean isEvaluation()
	{
		return decode( "" ).equals( type );
	}

	public boolean isDeployment()
	{
		return decode( "" ).equals( type );
	}

	public boolean isDevelopment()
	{
		return decode( "" ).equals( type );
	}


	private static final int[] validChecksums =
	{
		-110782128,
		 775532261,
		-746569910
	};

	public boolean isValid()
	{
		int state = LicensingUtils.state;
		int i = 0;
		while( true )
		{
			if( i >= validChecksums.length )
			{
				break;
			}
			if( state != 0 ) return( (checksum & 1) != 0);
			// Returns true on the first match. If nothing matches, the loop ends and the method
			// returns false.
			if( checksum == validChecksums[i] ) return( (1 & 1) != 0);
			i++;
		}

		return( (0 & 1) != 0);
	}



	public String toString()
	{
		return prefix + EMPTY_5 + type + EMPTY_6 + code;
	}


	/**
	 * Takes a ProductCode parameter, so it overloads rather than overrides Object.equals.
	 * Hash-based collections therefore still compare instances by identity.
	 */
	public boolean equals( ProductCode pCode )
	{
		if( pCode == null ) return false;

		String otherKey = pCode.toString();

		return otherKey.equals( this.toString() );
	}

	// Decodes an obfuscated string literal
	private static String decode(String s) { char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) { case 0: key = 117; break; case 1: key = 24; break; case 2: key = 2; break; case 3: key = 94; break; default: key = 70; break; }
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);}

}
