package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

public class CCSoapPart extends SOAPPart {

    /**
     * Caches the Class object for the resource lookup; a missing class surfaces as
     * NoClassDefFoundError during class initialization.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(((CCSoapPart.soapPartClass == null) ? (CCSoapPart.soapPartClass = CCSoapPart.loadClass("com.jalmedex.capeconnect.soap.saaj.CCSoapPart")) : CCSoapPart.soapPartClass));

    /**
     * contentForm says which kind of value content holds; the unset value 0 makes getContent
     * return null.
     */
    private static final int CONTENT_INPUTSTREAM = 1;
    private static final int CONTENT_DOM = 2;
    private static final int CONTENT_STRING = 3;
    private static final int CONTENT_ENVELOPE = 4;
    private static final int CONTENT_SOURCE = 5;

    /** The Message this SOAPPart belongs to */
    private CCSoapMessage parent;

    /** the envelope of this soap part*/
    private CCSoapEnvelope envelope;

    /** MimeHeaders of this SOAPPart */
    private MimeHeaders headers;

    /** interim storage before parsing*/
    private Object content;
    private int contentForm;

    /** my "personality" */
    private SAAJConstants constants;

    static Class soapPartClass;


    /**
     * Protected constructor.
     *
     */
    protected CCSoapPart(CCSoapMessage parent, SAAJConstants constants) {
        // no headers yet
        this.parent = parent;
        // Null constants fall back to SAAJUtils.DEFAULT_CONSTANTS.
        this.constants = (constants == null) ? SAAJUtils.DEFAULT_CONSTANTS : constants;
    }

    /**
     * Protected constructor.
     *
     */
    protected CCSoapPart(CCSoapMessage parent, MimeHeaders headers, InputStream in)
            throws IOException {
        this.parent = parent;
        setContent(headers, in);
    }


    /**
     * Add a MIME header to the SOAPPart
     *
     */
    public void addMimeHeader(String name, String value) {
        // Headers are created lazily; every getter treats null as empty.
        if (headers == null) {
            headers = new MimeHeaders();
        }
        headers.addHeader(name, value);
    }


    /**
     * Get all MIME headers in the SOAPPart as an Iterator.
     *
     */
    public Iterator getAllMimeHeaders() {
        return (headers == null) ? TypeUtils.EMPTY_ITERATOR : headers.getAllHeaders();
    }


    /**
     * Get matching MIME headers in the SOAPPart.
     *
     */
    public Iterator getMatchingMimeHeaders(String names[]) {
        return (headers == null) ? TypeUtils.EMPTY_ITERATOR : headers.getMatchingHeaders(names);
    }


    /**
     * Set the MIME header to the argument specified.
     *
     */
    public void setMimeHeader(String name, String value) {
        if (headers == null) {
            headers = new MimeHeaders();
        }
        headers.setHeader(name, value);
    }


    /**
     * Get values of header defined with name argument
     *
     */
    public String[] getMimeHeader(String name) {
        // Returns a shared empty array when no headers exist; MimeHeaders.getHeader itself returns
        // null for an unknown name.
        return (headers == null) ? TypeUtils.EMPTY_STRING_ARRAY : headers.getHeader(name);
    }


    /**
     * Get non-matching MIME headers in the SOAPPart.
     *
     */
    public Iterator getNonMatchingMimeHeaders(String names[]) {
        return (headers == null) ? TypeUtils.EMPTY_ITERATOR : headers.getNonMatchingHeaders(names);
    }


    /**
     * Remove all MIME headers.
     *
     */
    public void removeAllMimeHeaders() {
        if (headers != null) headers.removeAllHeaders();
    }


    /**
     * Remove all MIME headers with the given name.
     *
     */
    public void removeMimeHeader(String name) {
        if (headers != null) headers.removeHeader(name);
    }


    /**
     * Get the SOAPEnvelope of the SOAPPart.
     *
     */
    public SOAPEnvelope getEnvelope() throws javax.xml.soap.SOAPException {
        // The envelope is built lazily: only DOMSource content over a CCElement is accepted, other
        // content throws UnsupportedOperationException, and no content gives a fresh envelope from
        // the constants.
        if (envelope == null) {
            if (content != null) {
                if (content instanceof DOMSource) {
                    DOMSource dom = (DOMSource) content;
                    setEnvelope(new CCSoapEnvelope((CCElement) dom.getNode()));
                } else {
                    throw new UnsupportedOperationException(resources.msg("soap.saaj.part.parsing"));
                }
            } else {
                setEnvelope(new CCSoapEnvelope(constants));
            }
        }
        return envelope;
    }


    public void setEnvelope(SOAPEnvelope envelope) {
        // The envelope must be a CCSoapEnvelope; the part's constants follow it, so getConstants
        // reflects the new envelope.
        this.envelope = (CCSoapEnvelope) envelope;
        constants = this.envelope.getConstants();
    }


    /**
     * Get the content of the SOAPPart as a JAXP Source object.
     *
     */
    public Source getContent() throws SOAPException {
        // CONTENT_SOURCE returns the very object given to setContent; the stream form wraps the
        // one stored InputStream, so all returned sources share it.
        switch (contentForm) {
            case CONTENT_INPUTSTREAM:
                return new StreamSource((InputStream) content);

            case CONTENT_DOM:
                return new DOMSource(envelope.getDOMValue());

            case CONTENT_STRING:
                // A new StringReader each call lets String content be read repeatedly.
                return new StreamSource(new StringReader((String) content));

            case CONTENT_ENVELOPE:
                return new StreamSource(new StringReader(envelope.toString()));

            case CONTENT_SOURCE:
                return (Source) content;

            default:
                return null;
        }
    }


    /**
     * Set the content of the SOAPPart using the JAXP Source
     * object provided.
     *
     */
    public void setContent(Source source) throws SOAPException {
        // A non-null source drops the cached envelope so getEnvelope rebuilds it; a null source
        // keeps the old envelope.
        if (source != null) {
            envelope = null;
        }
        content = source;
        contentForm = CONTENT_SOURCE;
    }


    /**
     * Set the content of the SOAPPart of this SOAPMessage object
     * with the data supplied by the InputStream.
     */
    public void setContent(MimeHeaders headers, InputStream in) throws IOException {
        // process headers
        String ctype[] = null;

        // Only a null headers argument makes CCMimeHeaders read the headers from the stream;
        // supplied headers are kept as given, even without Content-Type.
        if ((headers == null || (ctype = headers.getHeader("Content-Type")) == null) && (headers == null)) {
            headers = new CCMimeHeaders(in);
        }

        // make sure after this call we can still access the stream
        // for future consumers
        this.headers = headers;
        this.envelope = null;
        this.content = in;
        this.contentForm = CONTENT_INPUTSTREAM;
    }


    /**
     * Set new content using String data.
     */
    public void setContent(String string) {
        this.envelope = null;
        this.content = string;
        this.contentForm = CONTENT_STRING;
    }


    /**
     * Get the message that I belong to
     */
    public SOAPMessage getMessage() {
        return parent;
    }


    /**
     * Set the envelope from the given DOM element
     */
    public void setEnvelope(CCElement elem) throws SOAPException {
        // Constants follow the new envelope, as in setEnvelope(SOAPEnvelope).
        envelope = new CCSoapEnvelope(elem);
        constants = envelope.getConstants();
    }


    /**
     * Get the associated constants
     */
    public SAAJConstants getConstants() {
        return constants;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
