/*
 * Supplies one SOAP part for SOAP 1.2. It is built once at class load from a SOAP 1.2 constants
 * object and a shared document, and every call to getCommonSoapPart returns that same part.
 */
package com.jalmedex.capeconnect.soap.v12.saaj;

import com.jalmedex.capeconnect.soap.saaj.CCSoapFactory;
import com.jalmedex.capeconnect.soap.saaj.CCSoapPart;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.xml.dom.CCDocument;

public class CCSoap12Factory extends CCSoapFactory {

	static final SAAJConstants CONSTANTS = new SAAJ12Constants();
	static final CCDocument DOCUMENT = new CCDocument(true);
	/**
	 * Static fields initialise in the order they are written, so CONSTANTS and DOCUMENT must stay
	 * above this line or the part would receive nulls.
	 */
	static final CCSoapPart SOAP_PART = new CCSoapPart(CONSTANTS, DOCUMENT);

	public static final CCSoap12Factory instance = new CCSoap12Factory();

	public CCSoapPart getCommonSoapPart() {
	  return SOAP_PART;
	}

}
