package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.mail.internet.ContentType;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Node;

/**
 *  DataHandlerTypeConverter controls the conversion of different Java objects into
 *  a DataHandler object
 *
 *@see    com.jalmedex.utils.TypeConverter
 */
public class DataHandlerTypeConverter implements TypeConverter {
    private static final java.util.Map typeMap = com.jalmedex.utils.collections.CollectionsFactory.createMap(11);
    private static final javax.activation.DataContentHandler xmlHandler;
    
    static {
    	try {
	        ContentType applicationOctetStream = new ContentType("application/octet-stream");
	        typeMap.put(java.awt.Image.class, new ContentType[] { 
	            		new ContentType("image/jpeg"),
	            		new ContentType("image/gif"),
	            		applicationOctetStream
	            	});
	        typeMap.put(String.class, new ContentType[] { 
	            		new ContentType("text/plain"),
						new ContentType("text/xml"),
						new ContentType("application/xml"),
	            		applicationOctetStream
	            	});
	        typeMap.put(org.w3c.dom.Element.class, new ContentType[] { 
	            		new ContentType("text/xml"),
						new ContentType("text/plain"),
						new ContentType("application/xml"),
	            		applicationOctetStream
	            	});
	        // Document shares the very same candidate array as Element.
	        typeMap.put(org.w3c.dom.Document.class, typeMap.get(org.w3c.dom.Element.class));
	        typeMap.put(javax.xml.transform.Source.class, new ContentType[] {
    	        		new ContentType("text/xml"),
						new ContentType("text/plain"),
						new ContentType("application/xml"),
	            		applicationOctetStream
            		});
	
    	} catch (Exception e) {
    		// A failure while building the table aborts class initialization, so the converter
    		// cannot be used with a partial table.
    		throw new InternalError("failed to initialize DataHandler ContentType map: " + 
    				e.getClass().getName() + ": " + 
    				e.getMessage());
    	}
		xmlHandler = new com.jalmedex.capeconnect.attachments.activation.XMLDataContentHandler();
    }
    
    /**
     *  Convert between Java types and a DataHandler object reference
     *
     *@param  obj                               An incoming object of any Java
     *      type
     *@param  type                              should be javax.activation.DataHandler
     *@return                                   the target DataHandler object
     *@exception  TypeConversionException
     */
    public Object convert(Object obj, Class type) throws TypeConversionException {
        // The requested class is ignored; passing no type string makes every default below apply.
        return convert(obj, (String)null);
    }
    
    public javax.activation.DataHandler convert(Object obj, String sType) throws TypeConversionException {
        if ((obj instanceof javax.activation.DataHandler)) return (javax.activation.DataHandler) obj;
        if (obj instanceof javax.activation.DataSource) return 
        	com.jalmedex.activation.DataHandlerFactory.createDataHandler((javax.activation.DataSource) obj);
        
        // The stream is drained into a byte array so that the byte[] branch below wraps it,
        // labelled with sType or application/octet-stream.
        if (obj instanceof InputStream) {
        	java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream(2048);
        	try {
	            com.jalmedex.utils.io.IOUtils.readWriteStreams((InputStream)obj, os, 2048);
	            obj = os.toByteArray();
        	} catch (java.io.IOException e) {
        		throw new TypeConversionException("failed to convert InputStream to DataHandler: " + e.getMessage());
        	}
        }
        if (obj instanceof Node) {
        	// A node defaults to UTF-8 XML; after serialization the byte[] branch reuses this same
        	// sType, so the data source carries it.
        	if (sType == null) sType = "text/xml; charset=UTF-8";
        	java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream(2048);
        	try {
        		xmlHandler.writeTo(new DOMSource((Node)obj), sType, os);
        		obj = os.toByteArray();
        	} catch (IOException e) {
        		throw new TypeConversionException("failed to convert DOM Node to DataHandler: " + e.getMessage());
        	}
        }
        if (obj instanceof byte[]) {
        	return com.jalmedex.activation.DataHandlerFactory.createDataHandler(
        					new com.jalmedex.activation.CCDataSource( (byte[])obj, 
        															   sType == null ? 
        															   		"application/octet-stream" :
        															   		sType
        															  ));
        }
        if (obj instanceof javax.mail.Multipart) {
			// if a Multipart, use Multipart ContentType
        	return com.jalmedex.activation.DataHandlerFactory.createDataHandler( obj, ((javax.mail.Multipart)obj).getContentType() );
        }
        // A String with an explicit type skips this branch and is handled by the content-type
        // logic below.
        if ((obj instanceof String) && (sType == null)) {
        	// if a String w/ no specific sType, then store as plain text utf8	
        	try {
	            com.jalmedex.activation.CCDataSource ds = 
	            		new com.jalmedex.activation.CCDataSource(
                		obj.toString().getBytes("utf8"), "text/plain; charset=utf8");
	            return com.jalmedex.activation.DataHandlerFactory.createDataHandler(ds);
        	} catch (java.io.UnsupportedEncodingException e) {
        		// never happens
        	}
        }
        // With no type string, any value not matched above, such as an Image, gives null.
        if (sType == null) return null;
        javax.activation.DataHandler result = null;
        try {
            ContentType ct = new ContentType(sType);
	    // A concrete subtype is passed to the factory as given; only a "*" subtype triggers the
	    // table lookup.
	    if(!"*".equals(ct.getSubType())) {
                result = com.jalmedex.activation.DataHandlerFactory.createDataHandler(obj, sType);
            } else {
                // Grab content-type from value
                ct = getContentType(obj, ct);
                if(ct != null) {
                    result = com.jalmedex.activation.DataHandlerFactory.createDataHandler(obj, ct.toString());
                    // Opening and closing a stream makes a value that cannot be rendered in the
                    // chosen type fail here, inside the catch, as a TypeConversionException; if no
                    // content type fits, result stays null.
                    result.getInputStream().close();
                }
            }
            return result;
        } catch (Exception e) {
            throw new TypeConversionException("failed to convert type " +
                                            obj.getClass().getName() + " to DataHandler: " +
                                            e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Scans the table for a class the value is an instance of and returns the first of that
     * class's candidates matching the requested type; null when nothing fits.
     */
    private ContentType getContentType(Object value, ContentType ct) {
        Iterator iter = typeMap.keySet().iterator();
        while (iter.hasNext()) {
			Class cls = (Class)iter.next();
            if (cls.isAssignableFrom(value.getClass())) {
				ContentType[] possibles = (ContentType[])typeMap.get(cls);
				for (int i = 0; i < possibles.length; ++i) {
					if (ct.match(possibles[i])) return possibles[i];
				}
			}
        }
        return null;
    }
}
