/*
 * Models a SAAJ SOAP message as a CCSoapPart holding the envelope DOM, plus message-level MIME
 * headers and an attachment list that is only created when needed. Constructors either build a new
 * part with an empty envelope or wrap a part supplied by the caller. Adding the first attachment
 * adjusts both the message and the part content types. Serialization writes the part's envelope
 * element as UTF-8 XML, saveChanges has no work to do, and saveRequired always reports false.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

public class CCSoapMessage extends SOAPMessage {
	
	private MimeHeaders headers;
	private CCSoapPart soapPart;
	/**
	 * Starts as the shared immutable empty list, and other methods compare against this identity
	 * to tell whether a real list exists, so it must be replaced, not modified, before the first
	 * add.
	 */
	private List attachments = Collections.EMPTY_LIST;
	private String contentDescription;
		
	public CCSoapMessage() {
		this(SAAJUtils.DEFAULT_CONSTANTS);
	}
	
	/**
	 * The part is created with an envelope plus Header and Body, and the message content-type
	 * starts as the constants' root content type.
	 */
	public CCSoapMessage(SAAJConstants constants) {
		soapPart = new CCSoapPart(constants, true, true);
		headers = new MimeHeaders();
		headers.addHeader("content-type", constants.getRootContentType());
	}
	
	public CCSoapMessage(String envURI) {
		this(SAAJUtils.getSoapConstants(envURI));
	}
	
	public CCSoapMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Uses both arguments as given and adds no content-type header.
	 */
	public CCSoapMessage(MimeHeaders headers, CCSoapPart part) {
		this.soapPart = part;
		this.headers = headers;		
	}

	/** SOAPMessage implementation */
	
	public String getContentDescription() {
		return contentDescription;
	}
	
	public void setContentDescription(String description) {
		contentDescription = description;	
	}
		
	public SOAPPart getSOAPPart() {
		return soapPart;
	}
	
	public SOAPBody getSOAPBody() throws SOAPException {
		return getSOAPPart().getEnvelope().getBody();	
	}
	
	public SOAPHeader getSOAPHeader() throws SOAPException {
		return getSOAPPart().getEnvelope().getHeader();	
	}
	
	public void removeAllAttachments() {
		if (attachments != Collections.EMPTY_LIST) {
			attachments.clear();
		}	
	}
	
	public int countAttachments() {
		return attachments.size();	
	}
	
	public Iterator getAttachments() {
		return attachments.iterator();	
	}

	/**
	 * Returns the live list; until an attachment is added this is the immutable empty list, so
	 * adding through it fails.
	 */
	public List getAttachmentList() {
		return attachments;	
	}
	
	/**
	 * An attachment is kept when, for every header in the query, one of its values for that name
	 * equals the query value; an empty query keeps all attachments. Example: the query
	 * Content-Id=a matches an attachment whose Content-Id values are b and a.
	 */
	public Iterator getAttachments(final MimeHeaders mimeHeaders) {
		if (mimeHeaders == null) {
			return TypeUtils.EMPTY_ITERATOR;	
		}
		else {
			LinkedList result = new LinkedList();
			mimeLoop:
			for (int i = attachments.size(); --i >= 0; ) {
				final AttachmentPart attachment = 
					(AttachmentPart) attachments.get(i);
				
				Iterator iter = mimeHeaders.getAllHeaders();
				
				headerLoop: 
				while (iter.hasNext()) {
					MimeHeader header = (MimeHeader) iter.next();
					String[] values = attachment.getMimeHeader(header.getName());
					if (values == null || values.length == 0) {
						continue mimeLoop;
					}
					else {
						for (int v = 0; v < values.length; v++) {
							if (values[v].equals(header.getValue())) {
								continue headerLoop;
							}	
						}
						continue mimeLoop;
					}					
				}
				result.addFirst(attachment);													
			}
			return result.iterator();
		}
	}
	
	public void addAttachmentPart(AttachmentPart attachmentPart) {
		if (attachments == Collections.EMPTY_LIST) {
			// Runs only for the first attachment: an unset message content-type becomes
			// multipart/related, and an existing value starting with multipart/related is replaced
			// by the bare type, while other types are left alone.
			attachments = new ArrayList(6);
			//multipart/related by default, if no content-type is set for message
			
			String[] contentType = 
				headers.getHeader("content-type");
				
			if (contentType == null || contentType.length == 0) {				
				headers.setHeader(
					"content-type", 
					"multipart/related");
			}
			else {
				if (contentType[0].trim()
					.toLowerCase()
					.startsWith("multipart/related")) {
						
					headers.setHeader(
						"content-type", 
						"multipart/related");
				}
			}
			
			// contentType still holds the message type read before the update, so a part without
			// its own content-type inherits it, or gets the root content type with a utf-8 charset
			// when the message had none.
			if (soapPart != null) {
				String[] ct = soapPart.getMimeHeader("content-type");
				if (ct == null) {
					if (contentType != null && contentType.length > 0) {
						soapPart.setMimeHeader("content-type", contentType[0]);
					}
					else {
						soapPart.setMimeHeader(
							"content-type",
							soapPart.getConstants().getRootContentType() + 
								"; charset=utf-8");
					}
				}
			}
		}
		attachments.add(attachmentPart);
	}
	
	public AttachmentPart createAttachmentPart() {
		return new CCAttachmentPart();	
	}
	
	public MimeHeaders getMimeHeaders() {
		return headers;	
	}
	
	public void saveChanges() throws SOAPException {
		//noop
	}
	
	public boolean saveRequired() {
		return false;	
	}
	
	public void writeTo(OutputStream out) throws SOAPException, IOException {
		// Only the envelope element is written, taken as its underlying CCNode.
		CCNode envelopeNode = (CCNode) SAAJUtils.getDOMNode(getSOAPPart().getEnvelope());
		//output in utf-8 encoding; the writer buffers, so it is flushed into out
		OutputStreamWriter writer = new OutputStreamWriter(out, "utf-8");
		envelopeNode.write(writer);
		// Flushing without closing leaves out open for the caller.
		writer.flush();
	}

	/** utility methods */
	
	public SAAJConstants getConstants() {
		return soapPart.getConstants();	
	}
}
