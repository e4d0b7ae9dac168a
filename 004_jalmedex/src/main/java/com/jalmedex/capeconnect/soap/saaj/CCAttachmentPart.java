/*
 * Holds one SOAP message attachment as a JavaBeans Activation DataHandler plus its own MIME
 * headers, and converts itself to and from other value types. The header set is created lazily on
 * the first add or set, so until then the read methods answer empty results and the remove methods
 * do nothing. Installing a DataHandler copies its content type into the headers as Content-Type,
 * and copies its name, when non-empty, as Content-Location.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.utils.ConvertibleType;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.utils.io.SerializableInputStream;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.HexBinary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

/**
 * A single part of a soap message, which can contain mime data.
 */
public class CCAttachmentPart extends AttachmentPart implements ConvertibleType
{

	private static final I18NHelper resources = I18NHelper.getInstance( CCAttachmentPart.class);

	private DataHandler dataHandler;
	private MimeHeaders headers;

	public void addMimeHeader(String name, String value)
	{
		if (headers == null)
			headers = new MimeHeaders();
		try
		{
			headers.addHeader(name, value);
		}
		catch (IllegalArgumentException iae)
		{
			// Rethrows with the offending name and value so the caller can see which header was
			// rejected.
			throw new IllegalArgumentException("invalid mime header: name='" + name
					+ "', value='" + value + "': "
					+ " (reason=" + iae.getMessage() + ")");
		}

	}

	public Iterator getAllMimeHeaders()
	{
		return (headers == null) ?
				TypeUtils.EMPTY_ITERATOR : headers.getAllHeaders();
	}

	public Iterator getMatchingMimeHeaders(String[] names)
	{
		return (headers == null) ?
				TypeUtils.EMPTY_ITERATOR : headers.getMatchingHeaders(names);
	}

	public void setMimeHeader(String name, String value)
	{
		if (headers == null)
			headers = new MimeHeaders();
		headers.setHeader(name, value);
	}

	public String[] getMimeHeader(String name)
	{
		return (headers == null) ?
				TypeUtils.EMPTY_STRING_ARRAY : headers.getHeader(name);
	}

	public Iterator getNonMatchingMimeHeaders(String[] names)
	{
		return (headers == null) ?
				TypeUtils.EMPTY_ITERATOR : headers.getNonMatchingHeaders(names);
	}

	public void removeAllMimeHeaders()
	{
		if (headers != null)
			headers.removeAllHeaders();
	}

	public void removeMimeHeader(String name)
	{
		if (headers != null)
			headers.removeHeader(name);
	}

	public Object getContent() throws SOAPException
	{
		try
		{
			return (dataHandler == null) ? null : dataHandler.getContent();
		}
		catch(IOException ioe)
		{
			throw new SOAPExceptionImpl(resources.msg("soap.saaj.handlercontent"), ioe);
		}
	}

	public void setContent(Object content, String contentType)
	{
		setDataHandler(new DataHandler(content, contentType));
	}

	public void clearContent()
	{
		// Dropping the headers also discards the Content-Type and Content-Location copied in by
		// setDataHandler.
		headers = null;
		dataHandler = null;
	}

	public DataHandler getDataHandler() throws SOAPException
	{
		return dataHandler;
	}

	public void setDataHandler(DataHandler newDataHandler)
	{
		// The handler is stored before setContentType runs, and a null handler leaves the existing
		// headers untouched.
		dataHandler = newDataHandler;
		if (newDataHandler != null)
		{
			setContentType(dataHandler.getContentType());
			String name = newDataHandler.getName();
			if (name != null && name.length() > 0)
				setContentLocation(name);
		}
	}

	/**
	 * Returns a byte count only for a CCDataSource, by building its whole byte array, or for a
	 * FileDataSource, from the file length. Any other source, or no handler, gives -1.
	 */
	public int getSize() throws SOAPException
	{
		if (dataHandler != null)
		{
			DataSource ds = dataHandler.getDataSource();
			if (ds instanceof CCDataSource)
				return ((CCDataSource) ds).toByteArray().length;
			else if (ds instanceof FileDataSource)
				return (int) ((FileDataSource) ds).getFile().length();
		}
		return -1;
	}

	//// convertibility

	public boolean setValueFrom(Object fromThis)
	{
		// Returns whether the value was taken: null clears the handler but keeps the headers,
		// another AttachmentPart lends its handler, and anything else is accepted only if
		// TypeUtils can convert it to a DataHandler.
		if (fromThis == null)
		{
			setDataHandler(null);
			return true;
		}
		else if(fromThis instanceof AttachmentPart)
		{
			try
			{
				setDataHandler(((AttachmentPart)fromThis).getDataHandler());
				return true;
			}
			catch(Exception e) { /* assume incompatible */ }
			return false;
		}
		Object val = TypeUtils.convertValue(fromThis, DataHandler.class);
		if(val != null)
		{
			setDataHandler((DataHandler)val);
			return true;
		}
		return false;
	}

	/**
	 * Checks targets in a fixed order: this part for AttachmentPart types, then the handler, its
	 * data source, a fresh input stream, or the whole stream read into bytes. Any exception during
	 * these steps yields null.
	 */
	public Object getValueAs(Class toThisClass)
	{
		// not very efficient, but will work as long as input stream can be read multiple times...
		if(toThisClass == null)
			return null;

		if(AttachmentPart.class.isAssignableFrom(toThisClass))
			return this;

		try
		{
			// following conversions require data handler to be non-null...
			DataHandler dh = getDataHandler();
			if(dh == null)
				return null;
			if(DataHandler.class.isAssignableFrom(toThisClass))
				return getDataHandler();
			
			if(DataSource.class.isAssignableFrom(toThisClass))
				return dh.getDataSource();
			
			if(InputStream.class.isAssignableFrom(toThisClass))
				return dh.getInputStream();
			
			// An EncodedBinary type other than Base64Binary or HexBinary reads the bytes and then
			// drops through to TypeUtils.convertValue.
			if(toThisClass == byte[].class || com.jalmedex.xml.schema.types.EncodedBinary.class.isAssignableFrom(toThisClass))
			{
				byte[] bytes = SerializableInputStream.getBytesFromStream(dh.getInputStream());
				if(toThisClass == byte[].class)
					return bytes;
				if(toThisClass == Base64Binary.class)
					return new Base64Binary(bytes);
				if(toThisClass == HexBinary.class)
					return new HexBinary(bytes);
			}
				
			// fall back on "normal" conversion (long-winded)...
			return TypeUtils.convertValue(dh, toThisClass);
		}
		catch(Exception e) { /* assume incompatible or unable to read */ }
		return null;
	}


}
