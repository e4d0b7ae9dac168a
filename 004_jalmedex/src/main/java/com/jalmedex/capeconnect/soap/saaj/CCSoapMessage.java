package com.jalmedex.capeconnect.soap.saaj;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * <code>SOAPMessage</code> implementation for SAAJ. <code>SOAPMessage</code>
 * is the root class for all SOAPMessage objects.
 *
 * A <code>SOAPMessage</code> object consists of a
 * <code>SOAPPart</code> object that contains a
 * <code>SOAPEnvelope</code> object, and it may contain any
 * number of <code>AttachmentPart</code> objects.
 * <P>
 * The SOAP part of a message can be retrieved by using the
 * method <code>getSOAPPart</code> and the attachments can be retrieved
 * by the method <code>getAttachments</code>.
 * <P>
 * The MIME headers in a <code>SOAPMessage</code> object that are of
 * the type <code>SOAPEnvelope</code> can be retrieved and modified
 * through the <code>SOAPPart</code> object. Other MIME headers unrelated
 * to <code>SOAPEnvelope</code> can be retrieved or modified by using the
 * method <code>getMimeHeaders</code>.
 */
public class CCSoapMessage extends SOAPMessage {


    private String contentDescription;

    /**
     * The associated SOAPPart of this SOAPMessage.
     */
    private CCSoapPart soapPart;

    /**
     * A list of AttachmentPart objects that are part of this
     * SOAPMessage.
     */
    private List attachments = Collections.EMPTY_LIST;
    /**
     * A list of MIME Headers specifically for this SOAPMessage
     */
    private MimeHeaders headers;


    /**
     * Construct a SOAP message with the default SAAJ constants.
     */
    public CCSoapMessage() {
        // Uses SAAJUtils.DEFAULT_CONSTANTS for the envelope it may create.
        this(SAAJUtils.DEFAULT_CONSTANTS);
    }


    /**
     * Construct a SOAP message with a custom SAAJ "personality".
     */
    public CCSoapMessage(SAAJConstants constants) {
        soapPart = new CCSoapPart(this, constants);
        headers = new MimeHeaders();
    }


    /**
     * Construct a new SOAPMessage from the given
     * <code>InputStream</code> with the supplied
     * <code>MimeHeaders</code>.
     *
     */
    public CCSoapMessage(MimeHeaders headers, InputStream in)
            throws IOException, SOAPException {
        // The part gets its own empty MimeHeaders, so it never reads headers from the stream; the
        // headers passed in belong to the message.
        soapPart = new CCSoapPart(this, new MimeHeaders(), in);
        this.headers = headers;
    }


    /**
     * Retrieve the description of the contents of this Message.
     *
     */
    public String getContentDescription() {
        return contentDescription;
    }


    /**
     * Set a description of the contents of this Message.
     *
     */
    public void setContentDescription(String description) {
        this.contentDescription = description;
    }


    /**
     * Get the SOAP part of this <code>SOAPMessage</code> object.
     *
     */
    public SOAPPart getSOAPPart() {
        return soapPart;
    }


    /**
     * Removes all this <code>SOAPMessage</code> object's
     * <code>AttachmentPart</code> objects.
     */
    public void removeAllAttachments() {
        // Collections.EMPTY_LIST is immutable and marks "no attachments yet"; clear() runs only on
        // the list created by addAttachmentPart.
        if (attachments != Collections.EMPTY_LIST) {
            attachments.clear();
        }
    }


    /**
     * Gets a count of this <code>SOAPMessage</code> object's
     * attachments.
     */
    public int countAttachments() {
        return attachments.size();
    }


    /**
     * Retrieves all the <code>AttachmentPart</code> objects that are part
     * of this <code>SOAPMessage</code> object.
     *
     */
    public Iterator getAttachments() {
        return attachments.iterator();
    }

    public List getAttachmentList() {
        // Returns the live list, so changes made by the caller affect the message; before the
        // first attachment it is the immutable empty list.
        return attachments;
    }


    /**
     * Matching attachments by headers is not supported; always returns null.
     *
     */
    public Iterator getAttachments(MimeHeaders headers) {
        return null;
    }


    /**
     * Add an <code>AttachmentPart</code> object
     * to this <code>SOAPMessage</code> object.
     *
     */
    public void addAttachmentPart(AttachmentPart attachmentpart) {
        // The first attachment replaces the shared empty list with a private ArrayList; the
        // identity check is the marker for that switch.
        if (attachments == Collections.EMPTY_LIST) {
            attachments = new ArrayList(6);
        }
        attachments.add(attachmentpart);
    }


    /**
     * Create a new, empty <code>AttachmentPart</code> object.
     */
    public AttachmentPart createAttachmentPart() {
        // The new part is not attached; pass it to addAttachmentPart.
        return new CCAttachmentPart();
    }


    /**
     * Retrieves all the headers for this <code>SOAPMessage</code> object as
     * a MimeHeaders object.
     *
     */
    public MimeHeaders getMimeHeaders() {
        // Returns the same MimeHeaders object held by the message, so changes go straight into it.
        return headers;
    }


    /**
     * Does nothing.
     *
     */
    public void saveChanges() throws SOAPException {
    }


    /**
     * Return a boolean indicating whether
     * this message needs to be saved; always false.
     *
     */
    public boolean saveRequired() {
        return false;
    }


    /**
     * Writing the SOAPMessage object to an OutputStream is not supported.
     *
     */
    public void writeTo(OutputStream os) throws SOAPException, IOException {
        throw new UnsupportedOperationException("writeTo not yet supported");
    }


    /**
     * Get the "SAAJ personality" of this message.
     */
    public SAAJConstants getConstants() {
        // Delegates to the part, whose constants follow whatever envelope was last set on it.
        return soapPart.getConstants();
    }


}
