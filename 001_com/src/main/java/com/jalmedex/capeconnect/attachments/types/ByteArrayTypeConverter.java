package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.xml.schema.types.EncodedBinary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Node;

/**
 *  ByteArrayTypeConverter controls the conversion of different Java objects into
 *  a byte[] object. Handles conversions of Byte[], DataHandler, DataSource,
 *  DOM Node, InputStream and EncodedBinary objects. Others are converted to null.
 *
 *@see    com.jalmedex.utils.TypeConverter
 */
public class ByteArrayTypeConverter implements TypeConverter {
	
	public Object convert(Object value, Class type) throws TypeConversionException {
		if (value == null) return null;
		
		// Exact class check, so only boxed Byte[] arrays are unboxed to byte[] here.
		if (value.getClass() == Byte[].class) {
			return ArrayUtils.convertToPrimitiveArray( (Byte[])value );
		}
		
		InputStream opened = null;
		try {
			// DataHandler, DataSource and DOM Node inputs are all turned into an InputStream
			// first, so they share the read below.
			if (value instanceof DataHandler) 
				value = opened = ((DataHandler)value).getInputStream();
			else if (value instanceof DataSource) 
				value = opened = ((DataSource)value).getInputStream();
			else if (value instanceof Node) {
	            	DOMSource source = new DOMSource((Node)value);
	            	DataHandler dh = 
	            		DataHandlerFactory.createDataHandler(source, "text/xml; charset='UTF-8'");
	            	value = opened = dh.getInputStream();
	            }
			
			if (value instanceof InputStream) {
				ByteArrayOutputStream os = new ByteArrayOutputStream(2048);
				// Reads the whole stream into memory. 2048 is the initial capacity of the output
				// buffer. Only a stream opened above is closed, in the finally block.
				IOUtils.readWriteStreams((InputStream)value, os, 2048);
				return os.toByteArray();
			}
		} catch (IOException ioEx) {
			throw new TypeConversionException ("failed to get InputStream: " + ioEx.getMessage() );
		} finally {
			IOUtils.closeInputStream(opened);
		}
		if (value instanceof EncodedBinary) {
			return ((EncodedBinary)value).getContent();
		}
		// Any other type yields null rather than throwing.
		return null; // no conversion available
	}
}
