package com.jalmedex.xml.schema.types;

import javax.mail.internet.MimeMultipart;
import javax.xml.rpc.holders.Holder;

/**
 * A MIME multipart holder.
 *
 * @see Holder
 */
public class MimeMultipartHolder implements Holder
{
	public MimeMultipart value;
	
	/**
	 * Creates a new MimeMultipartHolder holding an empty MimeMultipart.
	 */
	public MimeMultipartHolder()
	{
		// This starts as a new MimeMultipart with no parts rather than null, so value can be used
		// right away.
		this.value = new MimeMultipart();
	}

	/**
	 * Creates a new MimeMultipartHolder with the supplied value.
	 *
	 * @param value	
	 *      The MimeMultipart value for this holder.
	 */
	public MimeMultipartHolder(MimeMultipart value)
	{
		this.value = value;
	}
}
