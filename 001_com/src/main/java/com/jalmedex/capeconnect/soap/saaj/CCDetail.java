package com.jalmedex.capeconnect.soap.saaj;

import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

public class CCDetail extends CCSoapElement implements Detail {

    /**
     * Creates a new Detail in the document of the given SOAP part.
     */
    protected CCDetail(CCSoapPart soapPart) {
        // The new element lives in this SOAP part's document and takes the fault detail name from
        // that part's constants.
        super(soapPart.getDocument(), soapPart.getConstants().getFaultDetailName());
    }


    /**
     * Wraps an existing element as a Detail.
     */
    public CCDetail(CCSoapElement delegate) {
        super(delegate);
    }


    /**
     * Creates a new <CODE>DetailEntry</CODE> object with the given
     * name and adds it to this <CODE>Detail</CODE> object.
     *
     * @param name a <CODE>Name</CODE> object identifying the new <CODE>DetailEntry</CODE> object
     */
    public DetailEntry addDetailEntry(Name name) throws SOAPException {
        // The cast assumes addChildElement returns a DetailEntry for children of a Detail. Any
        // other result throws ClassCastException.
        return (DetailEntry)addChildElement(name);
    }


    /**
     * Returns an <CODE>Iterator</CODE> object over all of the <CODE>DetailEntry</CODE>
     * objects in this <CODE>Detail</CODE> object.
     *
     * @return an <CODE>Iterator</CODE> object over the <CODE>DetailEntry</CODE> objects
     *               in this <CODE>Detail</CODE> object
     */
    public Iterator getDetailEntries() {
        return getChildElements();
    }
}
