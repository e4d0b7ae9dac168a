package com.jalmedex.soapdirect;

import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;

import java.util.Iterator;

/**
 * An {@link SDDataType SDDataType} used to represent some complex types in the
 * SoapDirect API.
 */
public class SDComplexType extends SDValueContainer implements SDDataType {

    /**
     * This package constructor wraps the given compound value; the public constructors all route
     * through it.
     */
    SDComplexType( CompoundValue value ) {
        super( value );
    }

    /**
     * Create a complex data type.
     * Typically, you would access this method knowing that your web service uses
     * the adopted complex type for its service operation call.
     */
    public SDComplexType() {
        this( CCValueFactory.getCompoundValue() );
    }
    
    
    /**
     * Create a complex data type, specifying its XML Schema QName
     *
     * @param type - the QName of the complex XML Schema type
     */
    public SDComplexType( SDQName type) {
        this();
        setSchemaType(type);
    }
    
    /**
     * Create a complex data type from an existing one, using the same
     * representation as the specified complex type.
     * @param typeToBeCopied the source of the copy operation. Must not be null.
     */
    public SDComplexType( SDComplexType typeToBeCopied ) {
        // The source's representation object itself is passed on. A null source throws
        // NullPointerException.
        this( typeToBeCopied.getRepresentation() );
    }

    /**
     * Get a list of all the member names in this complex type.
     * Returns an empty array if there are no members.
     */
    public String[] getMemberNames() {
        // The array is sized from the member count and filled from the iterator. If the iterator
        // yields fewer names than that count, next() throws.
        String[]     memberNames = new String[getRepresentation().getMemberCount()];
        Iterator      names = getRepresentation().memberIterator();

        for ( int i = 0; i < memberNames.length; ++i ) {
            memberNames[i] = names.next().toString();
        }
        return memberNames;
    }

    /**
     * Provides a text (multi-line) representation of this SDComplexType.
     * @return a String representation.
     */
    public String toString() {
    
        // This is returned as the text "null" when there is no representation.
        String typeString = "null";
        CompoundValue compoundValue = getRepresentation();
        
        if ( compoundValue != null ) {
            StringBuffer     indent = new StringBuffer();
            StringBuffer   buf = new StringBuffer( 256 );
            buf.append( "SDComplexType [" );
            // The inherited helper writes the members into buf, starting from an empty indent.
            toString( compoundValue, buf, indent );
            buf.append( "\n]" );
            typeString = buf.toString();
        }
        return typeString;
    }//end of method toString()

}
