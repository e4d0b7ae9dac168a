/*
 * Builds one shared SOAP 1.1 part from the SOAP 1.1 constants and a single document, and returns
 * that same part on every call.
 */
package com.jalmedex.capeconnect.soap.v11.saaj;

import com.jalmedex.capeconnect.soap.saaj.CCSoapFactory;
import com.jalmedex.capeconnect.soap.saaj.CCSoapPart;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.xml.dom.CCDocument;

public class CCSoap11Factory extends CCSoapFactory
{
    static final SAAJConstants CONSTANTS = new SAAJ11Constants();

    static final CCDocument DOCUMENT = new CCDocument(true);

    /**
     * Static fields initialize in textual order, so CONSTANTS and DOCUMENT are already set here;
     * placing this above them would pass nulls.
     */
    static final CCSoapPart SOAP_PART = new CCSoapPart(
                CONSTANTS, DOCUMENT);
        
    public static final CCSoap11Factory instance = 
                new CCSoap11Factory();
                
    public CCSoapPart getCommonSoapPart()
    {
        return SOAP_PART;
    }
       
}
