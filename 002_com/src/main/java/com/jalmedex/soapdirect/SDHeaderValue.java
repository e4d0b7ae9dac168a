/*
 * Holds a SOAP header as a CCValue, either taken from an SDValueContainer or built from a
 * qualified name and a plain object. The mustUnderstand and actor settings are stored as
 * attributes on that value under envelope-namespace keys. getValueAs converts the value back to a
 * requested Java type and reports failures as SDException.
 */
package com.jalmedex.soapdirect;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueFactory;

/**
 * A Java object representing a SOAP header.
 */

public class SDHeaderValue {

	public static final String ATTRIB_MUSTUNDERSTAND = "http://schemas.xmlsoap.org/soap/envelope:mustUnderstand";
	public static final String ATTRIB_ACTOR = "http://schemas.xmlsoap.org/soap/envelope:actor";

	private CCValue value;

	public SDHeaderValue( String namespaceUri, String name, Object value ) {

		this( new SDQName( namespaceUri, name ), value );
	}

	public SDHeaderValue( SDQName qname, Object value ) {

		// In this branch the qname is not applied, so the header keeps whatever name and namespace
		// the container's representation already has.
		if ( value instanceof SDValueContainer ) {

			this.value = ((SDValueContainer)value).getRepresentation();
		} else {
			try {
				this.value = CCValueFactory.getCCValue( qname.getLocalName(), value );
				this.value.setNamespaceUri( qname.getNamespaceUri() );
			} catch ( Exception e ) {
				// Any conversion failure is rethrown unchecked, carrying only the cause's message.
				throw new IllegalArgumentException( "failed to use value as header: " + e.getMessage() );
			}
		}

	}

	public void setMustUnderstand( boolean mustUnderstand ) {

		this.value.setAttribute( ATTRIB_MUSTUNDERSTAND, mustUnderstand ? "1" : "0" );
	}

	public boolean getMustUnderstand() {

		boolean		mustUnderstand = false;

		String	attribute = this.value.getAttribute( ATTRIB_MUSTUNDERSTAND );

		// A missing or empty attribute reads as false, and only "1" or "true" read as true, so
		// "TRUE" also gives false.
		if ( attribute != null && attribute.length() > 0 ) {

			mustUnderstand = "1".equals( attribute ) || "true".equals( attribute );
		}
		
		return mustUnderstand;		
	}

	public void setActor( String actor ) {

		this.value.setAttribute( ATTRIB_ACTOR, actor );
	}

	public String getActor() {

		return this.value.getAttribute( ATTRIB_ACTOR );
	}

	public void setAttribute( String qname, String value ) {

		this.value.setAttribute( qname, value );
	}

	public String getAttribute( String qname ) {

		return this.value.getAttribute( qname );
	}

	public Object getValueAs( Class headerType ) throws SDException {

		try {
			return this.value.getValueAs( headerType );
		} catch ( Exception e ) {
			// A null headerType is shown as "(null)" in the message.
			throw new SDException( "failed to get value as type "
				+ ( headerType == null ? "(null)" : headerType.getName() ) + ": " + e.getMessage() );
		}
	}

	CCValue getCCValue() {

		return this.value;
	}
}
