/*
 * Schema token string type. checkValue rejects empty text and leading, trailing or repeated
 * spaces, and parse wraps construction.
 */
package com.jalmedex.xml.schema.types;

import java.text.ParseException;

public class Token extends NormalizedString
{
    public Token()
    {
    }


    public Token( String value ) throws IllegalArgumentException
    {
        super(value);
    }


    public String getSchemaTypeName()
    {
        return "token";
    }


    /**
     * Scans right to left with lastWasSpace starting true. "a b" passes. In "a " the first char
     * read is a space while the flag is true, so the ws message is thrown. " a" ends with the flag
     * true, giving the leading message.
     */
    protected void checkValue( String value ) throws IllegalArgumentException
    {
        if ( value == null || value.length() == 0 )
        {
            throw new IllegalArgumentException( resources.msg("xml.schema.types.token.null") );
        }

        boolean lastWasSpace = true; // scanning from the end, so a trailing space throws right away
        for ( int i=value.length(); --i >= 0; )
        {
            char chr = value.charAt( i );

            checkCharacter( chr );

            // Only the plain space counts here; other characters are left to checkCharacter.
            if ( chr == ' ' )
            {
                if ( lastWasSpace )
                {
                    throw new IllegalArgumentException( resources.msg("xml.schema.types.token.ws", value ));
                }
                lastWasSpace = true;
            }
            else
            {
                lastWasSpace = false;
            }
        }

        if ( lastWasSpace )
        {
            throw new IllegalArgumentException( resources.msg("xml.schema.types.token.leading", value ));
        }
    }


    public Object parse( String value ) throws ParseException
    {
        Object val = null;

        try
        {
            val = new Token( value );
        }
        catch ( IllegalArgumentException e )
        {
            // The IllegalArgumentException carries no position, so offset 0 is reported.
            throw new ParseException( e.getMessage(), 0 );
        }

        return val;
    }
}
