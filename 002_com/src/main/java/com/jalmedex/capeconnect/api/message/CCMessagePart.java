package com.jalmedex.capeconnect.api.message;

import com.jalmedex.utils.StringNameValue;

import java.util.Iterator;

/**
 * This is a CCM interface around a MIME-like element that may be included
 * in a CCMessage.
 */
public interface CCMessagePart {

	/**
	 * Indicate the content ID of this part.
	 */
	public String getId();
	
	/**
	 * Set an identifying content ID for this part.
	 */
	public void setId(String id);

	/**
	 * Set the content type of this part.
	 */
	public void setContentType(String contentType);
	
	/**
	 * Indicate the content type of this part.
	 */
	public String getContentType();
	
	/**
	 * Headers may be added to a part.
	 */
	public void addHeader(StringNameValue header);

    /**
     * Headers may be set in a message. If it already exists, it will be replaced
     */
    public void setHeader(StringNameValue header);

	/**
	 * Indicate how many headers exist.
	 */
	public int getHeaderCount();
	
	/**
	 * Iterate over all headers as StringNameValue objects.
	 */
	public Iterator getHeaders();

	/**
	 * Provide content for this message part.
	 */
	public void setContent(byte[] content);
	
	/**
	 * Indicate the content for this message part.
	 */
	public byte[] getContent();

}
